package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.TxSupplierOrgInfos;

/**
 * Gives TxSupplierOrgInfos entities the generic CommonCRUDDao operations, adding no methods of
 * their own.
 */
public interface TxSupplierOrgInfosDao extends CommonCRUDDao<TxSupplierOrgInfos>
{
}
