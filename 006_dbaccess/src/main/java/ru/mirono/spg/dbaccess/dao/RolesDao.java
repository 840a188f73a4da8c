/*
 * Gives Roles entities the generic CommonCRUDDao operations, adding no methods of their own.
 */
package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.Roles;

public interface RolesDao extends CommonCRUDDao<Roles>
{
}
