package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.UserLogParams;

/**
 * Gives UserLogParams entities the generic CommonCRUDDao operations, adding no methods of their
 * own.
 */
public interface UserLogParamsDao extends CommonCRUDDao<UserLogParams>
{
}
