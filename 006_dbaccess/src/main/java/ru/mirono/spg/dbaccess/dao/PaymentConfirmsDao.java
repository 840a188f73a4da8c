/*
 * Gives PaymentConfirms entities the generic CommonCRUDDao operations, adding no methods of their
 * own.
 */
package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.PaymentConfirms;

public interface PaymentConfirmsDao extends CommonCRUDDao<PaymentConfirms>
{
}
