/*
 * Queries a transaction's status history: whether any of a set of statuses was recorded for a
 * payment, and the newest entry for a transaction and partner. Both queries filter on
 * transactionUUID and fetch at most one row.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.TxStatusesHistoryDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.TxStatusesHistory;

@Repository("txStatusesHistoryDao")
public class TxStatusesHistoryDaoImpl extends GenericDao<TxStatusesHistory> implements TxStatusesHistoryDao {
    public TxStatusesHistoryDaoImpl() {
        super(TxStatusesHistory.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean hasTransactionStatuses(String paymentUUID, String[] statuses) {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.add(Restrictions.eq("transactionUUID", paymentUUID));
        // The statuses are OR-ed, so a history row with any one of the codes matches; a null array
        // throws NullPointerException in the loop.
        Disjunction logicalOr = Restrictions.disjunction();
        for (String status : statuses) {
            logicalOr.add(Restrictions.eq("txStatuses.code", status));
        }
        criteria.add(logicalOr);
        // One row is enough to prove existence, so the query stops after the first match.
        criteria.setMaxResults(1);

        List<TxStatusesHistory> result = (List<TxStatusesHistory>) criteria.list();

        if (result.size() > 0)
            return true;

        return false;
    }

    @Override
    public TxStatusesHistory getLatestTransactionHistoryStatus(String transactionUUID, String partnerId) {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.add(Restrictions.eq("transactionUUID", transactionUUID));
        // SYSTEM_ID is filtered in raw SQL against the root table alias, with partnerId bound as a
        // string parameter rather than concatenated into the SQL.
        criteria.add(Restrictions.sqlRestriction("{alias}.SYSTEM_ID = ?", partnerId, StandardBasicTypes.STRING));
        criteria.addOrder(Order.desc("insertDate"));
        criteria.setMaxResults(1);
        // With at most one row, uniqueResult cannot fail on duplicates; it returns the newest
        // entry or null.
        return (TxStatusesHistory) criteria.uniqueResult();
    }
}
