/*
 * Queries transaction confirmations for a partner: paged lists of undelivered ones with matching
 * row counts, and one-row lookups of a payment's confirmation. The undelivered queries join
 * confirmation, transaction, headers and partner. One flavour filters the sender partner and the
 * SendStatusSp code; the other filters the initiator partner and the SendStatusAggr code. The
 * one-row lookups join headers straight from the confirmation and filter the sender partner. All
 * but the lookup by system identifier alone order newest first. A count and its list apply the
 * same filters, so one can size the pages the other fetches.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

import ru.mirono.spg.dbaccess.dao.TxConfirmationsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.TxConfirmations;

@Repository("txConfirmationsDao")
public class TxConfirmationsDaoImpl extends GenericDao<TxConfirmations> implements TxConfirmationsDao {
    public TxConfirmationsDaoImpl() {
        super(TxConfirmations.class);
    }

    /**
     * Counts confirmations whose sender partner has this key, whose transaction status code is in
     * statuses and whose sender send-status code is in sendStatuses.
     */
    @Override
    public int getUndeliveredItemsCount(String partnerId, List<String> statuses, String[] sendStatuses) {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        // Each createCriteria step is an inner join, so a confirmation lacking a transaction,
        // header or sender partner is not counted.
        Criteria transactionsCriteria = criteria.createCriteria("transactions");
        Criteria headersCriteria = transactionsCriteria.createCriteria("headers");
        Criteria senderCriteria = headersCriteria.createCriteria("partnersBySenderId");
        senderCriteria.add(Restrictions.eq("partnersKey", partnerId));
        criteria.add(Restrictions.in("txStatuses.code", statuses));
        criteria.add(Restrictions.in("txConfirmSendStatusesBySendStatusSp.code", sendStatuses));
        // The row-count projection replaces the entity select; Hibernate returns it as a Long,
        // narrowed here to int.
        criteria.setProjection(Projections.rowCount());
        return ((Long) criteria.uniqueResult()).intValue();
    }


    /**
     * Uses the same filters as getUndeliveredItemsCount, ordered by ascending insertDate, so pages
     * run from the oldest pending confirmation onward.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<TxConfirmations> getUndeliveredItems(int firstResult, int maxResult, String partnerId, List<String> statuses, String[] sendStatuses) {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        Criteria transactionsCriteria = criteria.createCriteria("transactions");
        Criteria headersCriteria = transactionsCriteria.createCriteria("headers");
        Criteria senderCriteria = headersCriteria.createCriteria("partnersBySenderId");
        senderCriteria.add(Restrictions.eq("partnersKey", partnerId));
        criteria.add(Restrictions.in("txStatuses.code", statuses));
        criteria.add(Restrictions.in("txConfirmSendStatusesBySendStatusSp.code", sendStatuses));
        criteria.addOrder(Order.asc("insertDate"));
        // firstResult is a zero-based offset and maxResult a page size: 20 and 10 return the 21st
        // to 30th rows.
        criteria.setFirstResult(firstResult);
        criteria.setMaxResults(maxResult);
        return (List<TxConfirmations>) criteria.list();
    }

    /**
     * Aggregator count: the partner key is matched against the header's initiator partner instead
     * of the sender, and the aggregator send status replaces the sender one.
     */
    @Override
    public int getUndeliveredItemsCountByAggregator(String partnerId, List<String> statuses, String[] sendStatuses) {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        Criteria transactionsCriteria = criteria.createCriteria("transactions");
        Criteria headersCriteria = transactionsCriteria.createCriteria("headers");
        // A header without an initiator partner drops its confirmation from the count.
        Criteria initiatorCriteria = headersCriteria.createCriteria("partnersByInitiatorId");
        initiatorCriteria.add(Restrictions.eq("partnersKey", partnerId));
        criteria.add(Restrictions.in("txStatuses.code", statuses));
        criteria.add(Restrictions.in("txConfirmSendStatusesBySendStatusAggr.code", sendStatuses));
        criteria.setProjection(Projections.rowCount());
        return ((Long) criteria.uniqueResult()).intValue();
    }


    /**
     * Paged list for the aggregator side, with the same initiator and aggregator-status filters as
     * its count and the oldest insertDate first.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<TxConfirmations> getUndeliveredItemsByAggregator(int firstResult, int maxResult, String partnerId, List<String> statuses, String[] sendStatuses) {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        Criteria transactionsCriteria = criteria.createCriteria("transactions");
        Criteria headersCriteria = transactionsCriteria.createCriteria("headers");
        Criteria initiatorCriteria = headersCriteria.createCriteria("partnersByInitiatorId");
        initiatorCriteria.add(Restrictions.eq("partnersKey", partnerId));
        criteria.add(Restrictions.in("txStatuses.code", statuses));
        criteria.add(Restrictions.in("txConfirmSendStatusesBySendStatusAggr.code", sendStatuses));
        criteria.addOrder(Order.asc("insertDate"));
        // Keep the order and filters aligned with getUndeliveredItemsCountByAggregator so page
        // totals stay correct.
        criteria.setFirstResult(firstResult);
        criteria.setMaxResults(maxResult);
        return (List<TxConfirmations>) criteria.list();
    }

    /**
     * Matches payment UUID, sender partner and a payment info with the given system identifier. The
     * newest insertDate comes first, so the row kept is the latest confirmation.
     */
    @Override
    @SuppressWarnings("unchecked")
    public TxConfirmations getLastPaymentConfirmByTransactionAndAcquirer(String paymentUUID, String acquirerId,String systemIdentifier) {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        criteria.add(Restrictions.eq("transactions.paymentUuid", paymentUUID));
        // Here headers are joined directly from the confirmation, not from its transaction as in
        // the undelivered queries.
        Criteria headersCriteria = criteria.createCriteria("headers");
        Criteria senderCriteria = headersCriteria.createCriteria("partnersBySenderId");
        senderCriteria.add(Restrictions.eq("partnersKey", acquirerId));

        Criteria paymentConfirmsCriteria = criteria.createCriteria("paymentConfirms");

        // Inner joins through paymentConfirms to paymentInfos exclude any confirmation with no
        // payment info carrying this system identifier.
        Criteria paymentInfosCriteria = paymentConfirmsCriteria.createCriteria("paymentInfos");
        paymentInfosCriteria.add(Restrictions.eq("systemIdentifier",systemIdentifier));
        criteria.addOrder(Order.desc("insertDate"));
        // At most one row is fetched, so the list below holds zero or one element, and empty
        // yields null.
        criteria.setMaxResults(1);

        List<TxConfirmations>confirms=criteria.list();
        if(!CollectionUtils.isEmpty(confirms))
            return confirms.get(0);
        else
            return null;
    }

    /**
     * Takes a confirmation whose sender partner matches and whose payment info has this system
     * identifier, across all transactions. No order is set, so among several matches the query
     * does not fix which one is returned.
     */
    @Override
    @SuppressWarnings("unchecked")
    public TxConfirmations getPaymentConfirmByAcquirerAndRrn(String acquirerId, String systemIdentifier) {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        Criteria headersCriteria = criteria.createCriteria("headers");
        Criteria senderCriteria = headersCriteria.createCriteria("partnersBySenderId");
        senderCriteria.add(Restrictions.eq("partnersKey", acquirerId));

        Criteria paymentConfirmsCriteria = criteria.createCriteria("paymentConfirms");

        Criteria paymentInfosCriteria = paymentConfirmsCriteria.createCriteria("paymentInfos");
        paymentInfosCriteria.add(Restrictions.eq("systemIdentifier",systemIdentifier));
        criteria.setMaxResults(1);

        // CollectionUtils.isEmpty treats null and empty alike; either case returns null.
        List<TxConfirmations>confirms=criteria.list();
        if(!CollectionUtils.isEmpty(confirms))
            return confirms.get(0);
        else
            return null;
    }

    /**
     * Same payment UUID and sender filters and newest-first order as
     * getLastPaymentConfirmByTransactionAndAcquirer, but the system identifier is sought in
     * payment infos under incomeConfirms.
     */
    @Override
    @SuppressWarnings("unchecked")
    public TxConfirmations getLastIncomeConfirmByTransactionAndAcquirer(String paymentUUID, String acquirerId,String systemIdentifier) {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        criteria.add(Restrictions.eq("transactions.paymentUuid", paymentUUID));
        Criteria headersCriteria = criteria.createCriteria("headers");
        Criteria senderCriteria = headersCriteria.createCriteria("partnersBySenderId");
        senderCriteria.add(Restrictions.eq("partnersKey", acquirerId));

        Criteria incomeConfirmsCriteria = criteria.createCriteria("incomeConfirms");

        // The property here is paymentInfoses, not paymentInfos as under paymentConfirms.
        Criteria paymentInfosCriteria = incomeConfirmsCriteria.createCriteria("paymentInfoses");
        paymentInfosCriteria.add(Restrictions.eq("systemIdentifier",systemIdentifier));
        criteria.addOrder(Order.desc("insertDate"));
        criteria.setMaxResults(1);

        List<TxConfirmations>confirms=criteria.list();
        if(!CollectionUtils.isEmpty(confirms))
            return confirms.get(0);
        else
            return null;
    }

    /**
     * Returns the newest confirmation of one payment sent by the given acquirer with exactly this
     * transaction status code, or null when there is none.
     */
    @Override
    @SuppressWarnings("unchecked")
    public TxConfirmations getLatestConfirmation(String paymentUUID, String acquirerId, String statusCode) {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        criteria.add(Restrictions.eq("transactions.paymentUuid", paymentUUID));
        Criteria headersCriteria = criteria.createCriteria("headers");
        Criteria senderCriteria = headersCriteria.createCriteria("partnersBySenderId");
        senderCriteria.add(Restrictions.eq("partnersKey", acquirerId));

        criteria.add(Restrictions.eq("txStatuses.code", statusCode));
        // Descending insertDate with a one-row limit picks the latest; confirmations inserted at
        // 10:00 and 10:05 with the same status yield the 10:05 one.
        criteria.addOrder(Order.desc("insertDate"));
        criteria.setMaxResults(1);
        List<TxConfirmations>confirms=criteria.list();
        if(!CollectionUtils.isEmpty(confirms))
            return confirms.get(0);
        else
            return null;
    }
}
