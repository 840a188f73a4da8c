/*
 * CRUD contract for RpRprTypes entities; it adds no operations.
 */
package ru.mirono.spg.dbaccess.dao.report;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.report.RpRprTypes;

public interface RpRprTypesDao extends CommonCRUDDao<RpRprTypes> {
}
