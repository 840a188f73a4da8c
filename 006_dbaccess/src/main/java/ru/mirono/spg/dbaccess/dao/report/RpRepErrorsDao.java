/*
 * CRUD contract for RpRepErrors entities; it adds no operations.
 */
package ru.mirono.spg.dbaccess.dao.report;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.report.RpRepErrors;

public interface RpRepErrorsDao extends CommonCRUDDao<RpRepErrors> {
}
