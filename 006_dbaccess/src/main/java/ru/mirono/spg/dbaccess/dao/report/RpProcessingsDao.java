/*
 * CRUD contract for RpProcessings entities, plus listing the processings of a report guid.
 */
package ru.mirono.spg.dbaccess.dao.report;

import java.util.List;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.report.RpProcessings;

public interface RpProcessingsDao extends CommonCRUDDao<RpProcessings> {
    List<RpProcessings> getByReportGuid(String reportGuid);
}
