/*
 * CRUD contract for RpHeaders entities; it adds no operations.
 */
package ru.mirono.spg.dbaccess.dao.report;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.report.RpHeaders;

public interface RpHeadersDao extends CommonCRUDDao<RpHeaders> {
}
