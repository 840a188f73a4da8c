package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.TxStatusesHistory;

public interface TxStatusesHistoryDao extends CommonCRUDDao<TxStatusesHistory>
{
	/**
	 * Takes several statuses as an array, while the latest-entry lookup below takes a single
	 * status.
	 */
	public boolean hasTransactionStatuses(String simplePaymentId, String[] txStatuses);

	public TxStatusesHistory getLatestTransactionHistoryStatus(String simplePaymentId, String txStatus);
}
