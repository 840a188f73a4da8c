/*
 * CRUD contract for RpReports entities, plus a paged listing of active reports.
 */
package ru.mirono.spg.dbaccess.dao.report;

import java.util.List;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.report.RpReports;

public interface RpReportsDao extends CommonCRUDDao<RpReports> {
    List<RpReports> findAllActiveByPaging(int page, int itemsPerPage);
}
