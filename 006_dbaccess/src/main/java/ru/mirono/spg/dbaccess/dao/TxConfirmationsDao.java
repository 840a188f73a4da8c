package ru.mirono.spg.dbaccess.dao;

import java.util.List;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.TxConfirmations;

public interface TxConfirmationsDao extends CommonCRUDDao<TxConfirmations>
{
    /**
     * Count for getUndeliveredItems; pass identical filters so that counts and pages agree.
     * Statuses come as a List, types as an array.
     */
    public int getUndeliveredItemsCount(String systemId, List<String> txStatuses, String[] txTypes);
    
    public int getUndeliveredItemsCountByAggregator(String aggregatorId, List<String> txStatuses, String[] txTypes);

    /**
     * offset and limit select one page; the matching count method gives the total for the same
     * filters.
     */
    public List<TxConfirmations> getUndeliveredItems(int offset, int limit, String systemId, List<String> txStatuses, String[] txTypes);

    /**
     * Aggregator counterpart of getUndeliveredItems, filtering by aggregator id instead of system
     * id.
     */
    public List<TxConfirmations> getUndeliveredItemsByAggregator(int offset, int limit, String aggregatorId, List<String> txStatuses, String[] txTypes);

    public TxConfirmations getLastPaymentConfirmByTransactionAndAcquirer(String simplePaymentId, String simplePaymentSystemId, String txType);

    public TxConfirmations getLastIncomeConfirmByTransactionAndAcquirer(String simplePaymentId, String simplePaymentSystemId, String txType);
    
    public TxConfirmations getLatestConfirmation(String simplePaymentId, String simplePaymentSystemId, String txType);
    
    public TxConfirmations getPaymentConfirmByAcquirerAndRrn(String acquirerId, String rrn);
}
