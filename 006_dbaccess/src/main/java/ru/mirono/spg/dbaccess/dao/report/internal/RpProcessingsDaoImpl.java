/*
 * Repository bean for RpProcessings that, besides the inherited GenericDao operations, finds the
 * processings linked to one report through that report's guid.
 */
package ru.mirono.spg.dbaccess.dao.report.internal;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.dao.report.RpProcessingsDao;
import ru.mirono.spg.dbaccess.model.report.RpProcessings;

@Repository("rpProcessingsDao")
public class RpProcessingsDaoImpl extends GenericDao<RpProcessings> implements RpProcessingsDao {
    public RpProcessingsDaoImpl() {
        super(RpProcessings.class);
    }

    @Override
    public List<RpProcessings> getByReportGuid(String reportGuid) {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        // Joins the rpReports association under the alias report, so the guid restriction below is
        // applied to the related report, not to the processing.
        criteria.createAlias("rpReports", "report");
        criteria.add(Restrictions.eq("report.guid", reportGuid));
        return criteria.list();
    }
}
