/*
 * CRUD contract for RpRprInterval entities; it adds no operations of its own.
 */
package ru.mirono.spg.dbaccess.dao.report;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.report.RpRprInterval;

public interface RpRprIntervalDao extends CommonCRUDDao<RpRprInterval> {
}
