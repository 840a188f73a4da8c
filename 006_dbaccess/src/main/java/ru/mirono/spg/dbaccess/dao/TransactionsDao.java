/*
 * Looks up Transactions by acquirer id, by simple payment id, or by both together. It can also
 * reload a transaction from the database, all on top of CommonCRUDDao.
 */
package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.Transactions;

public interface TransactionsDao extends CommonCRUDDao<Transactions>
{
	
	Transactions getTransactionByAcquirerId(String acquirerId);
	
	Transactions getTransactionBySimplePaymentId(String simplePaymentId);

	Transactions getTransactionBySimplePaymentIdAndAcquirerId(String simplePaymentId, String acquirerId);

	/**
	 * Обновление транзакции из БД
	 */
	void refresh(Transactions tx);
}
