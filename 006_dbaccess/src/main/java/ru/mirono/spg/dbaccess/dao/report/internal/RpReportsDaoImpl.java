/*
 * Repository bean for reports that adds a paged listing of active reports, ordered oldest first by
 * insert date.
 */
package ru.mirono.spg.dbaccess.dao.report.internal;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.dao.report.RpReportsDao;
import ru.mirono.spg.dbaccess.model.report.RpReports;

@Repository("rpReportsDao")
public class RpReportsDaoImpl extends GenericDao<RpReports> implements RpReportsDao {
    public RpReportsDaoImpl() {
        super(RpReports.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<RpReports> findAllActiveByPaging(int page, int count) {
        Criteria criteria = getCurrentSession().createCriteria(RpReports.class);
        criteria.add(Restrictions.eq("isActive", true));
        criteria.addOrder(Order.asc("insertDate"));
        // Pages are one-based. Page 3 with count 10 skips (3 - 1) * 10 = 20 rows and returns rows
        // 21 to 30, so page must be at least 1 for a non-negative offset.
        criteria.setFirstResult(((page - 1) * count));
        criteria.setMaxResults(count);
        return criteria.list();
    }
}
