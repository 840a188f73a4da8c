/*
 * Reads payment method rows through Hibernate Criteria queries on the current session. The two
 * list queries share a descending weight order, and only one of them is limited to active rows. A
 * third lookup picks a row by exact weight.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.PaymentMethodsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.PaymentMethods;

@Repository("paymentMethodsDao")
public class PaymentMethodsDaoImpl extends GenericDao<PaymentMethods> implements PaymentMethodsDao {

    public PaymentMethodsDaoImpl() {
        super(PaymentMethods.class);
    }

    /**
     * Only rows whose active flag is true come back, heaviest first, so weights 10, 5 and 1 are
     * returned in that order.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<PaymentMethods> getAllActive() {
        Criteria criteria = getCurrentSession().createCriteria(PaymentMethods.class);
        criteria.add(Restrictions.eq("active", true));
        criteria.addOrder(org.hibernate.criterion.Order.desc("weight"));

        return (List<PaymentMethods>) criteria.list();
    }

    /**
     * Возвращает пункт оплаты по весу
     * @param weight
     * @return
     */
    @Override
    @SuppressWarnings("unchecked")
    public PaymentMethods getByWeight(int weight) {
        Criteria criteria = getCurrentSession().createCriteria(PaymentMethods.class);
        criteria.add(Restrictions.eq("weight", weight));

        List<PaymentMethods> result = (List<PaymentMethods>) criteria.list();
        // No order is set, so if several rows share the weight, the row returned is whichever the
        // database lists first; no match gives null.
        return (result.size() > 0) ? result.get(0) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<PaymentMethods> getAll() {
        Criteria criteria = getCurrentSession().createCriteria(PaymentMethods.class);
        criteria.addOrder(org.hibernate.criterion.Order.desc("weight"));
        return criteria.list();
    }
}
