/*
 * Gives Requests entities the generic CommonCRUDDao operations, adding no methods of their own.
 */
package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.Requests;

public interface RequestsDao extends CommonCRUDDao<Requests>
{
}
