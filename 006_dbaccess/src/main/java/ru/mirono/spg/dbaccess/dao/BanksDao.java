/*
 * Gives Banks entities the generic CommonCRUDDao operations, adding no methods of its own.
 */
package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.Banks;

public interface BanksDao extends CommonCRUDDao<Banks>
{
}
