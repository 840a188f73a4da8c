/*
 * Gives Messages entities the generic CommonCRUDDao operations, adding no methods of their own.
 */
package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.Messages;

public interface MessagesDao extends CommonCRUDDao<Messages>
{
}
