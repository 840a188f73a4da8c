package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.UndelRequestTxStatuses;

/**
 * Gives UndelRequestTxStatuses entities the generic CommonCRUDDao operations, adding no methods of
 * their own.
 */
public interface UndelRequestTxStatusesDao extends CommonCRUDDao<UndelRequestTxStatuses>
{
}
