/*
 * CRUD contract for RpRequests entities; it adds no operations.
 */
package ru.mirono.spg.dbaccess.dao.report;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.report.RpRequests;

public interface RpRequestsDao extends CommonCRUDDao<RpRequests> {
}
