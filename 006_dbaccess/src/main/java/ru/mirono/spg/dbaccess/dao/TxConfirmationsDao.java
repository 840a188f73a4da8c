/*
 * Declares queries over TxConfirmations on top of CommonCRUDDao. Undelivered confirmations can be
 * read a page at a time, filtered by system id or by aggregator id, and each filter has a matching
 * count method. Single confirmations can be found by payment UUID with acquirer and system, by
 * status code, or by acquirer and RRN.
 */
package ru.mirono.spg.dbaccess.dao;

import java.util.List;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.TxConfirmations;

public interface TxConfirmationsDao extends CommonCRUDDao<TxConfirmations>
{
    /**
     * Count for getUndeliveredItems; pass identical filters so that counts and pages agree.
     * Statuses come as a List, send statuses as an array.
     */
    public int getUndeliveredItemsCount(String systemId, List<String> txStatuses, String[] sendStatuses);
    
    /**
     * Aggregator-keyed counterpart of the count above; pair it with
     * getUndeliveredItemsByAggregator and pass the same statuses so that totals match pages.
     */
    public int getUndeliveredItemsCountByAggregator(String aggregatorId, List<String> txStatuses, String[] sendStatuses);

    /**
     * Returns one page of undelivered items for a system id, with its total taken from
     * getUndeliveredItemsCount called with identical filters.
     */
    public List<TxConfirmations> getUndeliveredItems(int offset, int limit, String systemId, List<String> txStatuses, String[] sendStatuses);

    /**
     * Same paging as getUndeliveredItems, but filtered by aggregator id instead of system id.
     */
    public List<TxConfirmations> getUndeliveredItemsByAggregator(int offset, int limit, String aggregatorId, List<String> txStatuses, String[] sendStatuses);

    /**
     * Payment and income lookups share the same three keys and differ only in the kind of
     * confirmation returned.
     */
    public TxConfirmations getLastPaymentConfirmByTransactionAndAcquirer(String paymentUUID, String acquirerId, String systemIdentifier);

    public TxConfirmations getLastIncomeConfirmByTransactionAndAcquirer(String paymentUUID, String acquirerId, String systemIdentifier);
    
    public TxConfirmations getLatestConfirmation(String paymentUUID, String acquirerId, String statusCode);
    
    public TxConfirmations getPaymentConfirmByAcquirerAndRrn(String acquirerId, String rrn);
}
