/*
 * Hibernate Criteria queries over UndeliveredRequests in the GenericDao current session. One picks
 * the oldest request with status code NEW. The other checks whether a partner key has any request
 * with a given status code.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.UndeliveredRequestsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.UndeliveredRequests;

@Repository("undeliveredRequestsDao")
public class UndeliveredRequestsDaoImpl extends GenericDao<UndeliveredRequests> implements UndeliveredRequestsDao {

    public UndeliveredRequestsDaoImpl() {
        super(UndeliveredRequests.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public UndeliveredRequests findNext() {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        // Only NEW requests are candidates, and ascending insertDate with a limit of one gives the
        // earliest inserted first.
        criteria.add(Restrictions.eq("undeliveredRequestStatuses.code", "NEW"));
        criteria.addOrder(Order.asc("insertDate"));
        criteria.setMaxResults(1);
        List<UndeliveredRequests> requests = criteria.list();
        // Returns null when no NEW request exists, so callers must check the result.
        return requests.size() == 0 ? null : requests.get(0);
    }

    /**
     * Check if there is any request with current status for current partner
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean isExistByPartnerIdAndStatus(String partnerId, String statusCode) {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.add(Restrictions.eq("undeliveredRequestStatuses.code", statusCode));
        criteria.add(Restrictions.eq("partners.partnersKey", partnerId));
        // One row is enough to prove existence, so the query stops after the first match.
        criteria.setMaxResults(1);
        List<UndeliveredRequests> requests = criteria.list();
        return requests.size() == 0 ? false : true;
    }

}
