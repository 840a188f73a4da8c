/*
 * Repository bean for report parameters. On top of GenericDao, it fetches either all parameters of
 * a report or one parameter by name. Both lookups are keyed by the guid of the associated report
 * and reject null arguments before querying.
 */
package ru.mirono.spg.dbaccess.dao.report.internal;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;
import org.springframework.util.Assert;

import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.dao.report.RpRepParametersDao;
import ru.mirono.spg.dbaccess.model.report.RpRepParameters;

@Repository("rpRepParametersDao")
public class RpRepParametersDaoImpl extends GenericDao<RpRepParameters> implements RpRepParametersDao {
    public RpRepParametersDaoImpl() {
        super(RpRepParameters.class);
    }

    @Override
    public List<RpRepParameters> retrieveByReportGuid(String reportGuid) {
        // Fails fast with IllegalArgumentException on a null guid, before any session work is
        // done.
        Assert.notNull(reportGuid, "Report guid must be not null");
        Criteria criteria = getCurrentSession().createCriteria(RpRepParameters.class);
        criteria.add(Restrictions.eq("rpReports.guid", reportGuid));
        return criteria.list();
    }

    @Override
    public RpRepParameters getByReportGuidAndName(String reportGuid, String paramName) {
        Assert.notNull(reportGuid, "Report guid must be not null");
        Assert.notNull(paramName, "Param name must be not null");
        Criteria criteria = getCurrentSession().createCriteria(RpRepParameters.class);
        criteria.add(Restrictions.eq("name", paramName));
        criteria.add(Restrictions.eq("rpReports.guid", reportGuid));
        // uniqueResult gives null when no parameter matches the name and guid pair, and throws
        // NonUniqueResultException when more than one row matches.
        return (RpRepParameters) criteria.uniqueResult();
    }

}
