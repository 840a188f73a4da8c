/*
 * Looks up one rating by partner key and transaction payment UUID, on top of the generic DAO for
 * Ratings.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.RatingsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.Ratings;

@Repository("ratingsDao")
public class RatingsDaoImpl extends GenericDao<Ratings> implements RatingsDao{

    public RatingsDaoImpl() {
        super(Ratings.class);
    }

    @Override
    public Ratings getByPartnerAndTx(String partnerId, String txId) {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.add(Restrictions.eq("partners.partnersKey", partnerId));
        criteria.add(Restrictions.eq("transactions.paymentUuid",txId));
        // uniqueResult gives null when nothing matches and throws NonUniqueResultException when
        // two different ratings match both keys.
        return (Ratings) criteria.uniqueResult();
    }
}
