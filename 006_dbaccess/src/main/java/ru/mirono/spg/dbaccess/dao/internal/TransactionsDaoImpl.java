/*
 * Finds a payment transaction by one of three keys: the acquirer's order id, the simple payment
 * id, or a simple payment id tied to a given partner. The first two reject null up front and take
 * the first match of a plain list. The third joins through the transaction's simple payment ids to
 * their partner and expects at most one result.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;
import org.springframework.util.Assert;

import ru.mirono.spg.dbaccess.dao.TransactionsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.Transactions;

@Repository("transactionsDao")
public class TransactionsDaoImpl extends GenericDao<Transactions> implements TransactionsDao {
    public TransactionsDaoImpl() {
        super(Transactions.class);
    }
    @Override
    @SuppressWarnings("unchecked")
    public Transactions getTransactionByAcquirerId(String acquirerPaymentId) {
        // Assert.notNull throws IllegalArgumentException with this message before any query is
        // built.
        Assert.notNull(acquirerPaymentId, "Acquirer payment id must be not null");
        Criteria criteria = getCurrentSession().createCriteria(Transactions.class);
        // The argument is compared with the acquirerOrderId property; with no ordering, the first
        // of several matches is arbitrary, and no match gives null.
        criteria.add(Restrictions.eq("acquirerOrderId", acquirerPaymentId));
        List<Transactions> result = (List<Transactions>) criteria.list();
        return (result.isEmpty()) ? null : result.get(0);
    }

    /**
     * Получить транзакцию по идентификатору с qr-кода
     * @param simplePaymentId
     * @return
     */
    @SuppressWarnings("unchecked")
    @Override
    public Transactions getTransactionBySimplePaymentId(String simplePaymentId) {
        Assert.notNull(simplePaymentId, "Simple payment id must be not null");
        Criteria criteria = getCurrentSession().createCriteria(Transactions.class);
        criteria.add(Restrictions.eq("simplePaymentId", simplePaymentId));
        List<Transactions> result = (List<Transactions>) criteria.list();
        return (result.isEmpty()) ? null : result.get(0);
    }


    /**
     * Получить транзакцию по идентификатору с qr-кода и по партнеру
     * @param simplePaymentId идентификатор
     * @param acquirerId идентификатор партнера
     * @return транзакция
     */
    @Override
    public Transactions getTransactionBySimplePaymentIdAndAcquirerId(String simplePaymentId, String acquirerId){
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        // Both aliases are inner joins, so a transaction with no simple payment id linked to a
        // partner can never match.
        criteria.createAlias("simplePaymentIdses","spi");
        criteria.createAlias("spi.partners","spiPartner");
        criteria.add(Restrictions.eq("spi.simplePaymentId",simplePaymentId));
        criteria.add(Restrictions.eq("spiPartner.partnersKey",acquirerId));

        // The distinct transformer merges repeated rows of the same transaction; two different
        // matching transactions make uniqueResult throw NonUniqueResultException, and none gives
        // null.
        return (Transactions) criteria.uniqueResult();
    }


}
