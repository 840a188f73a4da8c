/*
 * Gives SimplePaymentIds entities the generic CommonCRUDDao operations, adding no methods of their
 * own.
 */
package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.SimplePaymentIds;

public interface SimplePaymentIdsDao extends CommonCRUDDao<SimplePaymentIds>
{
}
