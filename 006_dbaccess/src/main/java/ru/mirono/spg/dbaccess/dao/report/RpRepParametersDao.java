/*
 * CRUD contract for RpRepParameters, plus listing a report guid's parameters and fetching one by
 * report guid and name.
 */
package ru.mirono.spg.dbaccess.dao.report;

import java.util.List;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.report.RpRepParameters;

public interface RpRepParametersDao extends CommonCRUDDao<RpRepParameters> {
    List<RpRepParameters> retrieveByReportGuid (String reportGuid);
    RpRepParameters getByReportGuidAndName (String reportGuid, String name);
}
