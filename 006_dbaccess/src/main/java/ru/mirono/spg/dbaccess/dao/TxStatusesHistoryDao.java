package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.TxStatusesHistory;

public interface TxStatusesHistoryDao extends CommonCRUDDao<TxStatusesHistory>
{
	/**
	 * Takes several statuses as an array, while the latest-entry lookup below takes a partner id
	 * instead.
	 */
	public boolean hasTransactionStatuses(String paymentUUID, String[] txStatuses);

	public TxStatusesHistory getLatestTransactionHistoryStatus(String paymentUUID, String partnerId);
}
