/*
 * CRUD contract for RpRequestTypes entities; it adds no operations of its own.
 */
package ru.mirono.spg.dbaccess.dao.report;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.report.RpRequestTypes;

public interface RpRequestTypesDao extends CommonCRUDDao<RpRequestTypes> {
}
