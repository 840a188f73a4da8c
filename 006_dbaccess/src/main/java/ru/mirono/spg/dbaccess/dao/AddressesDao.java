/*
 * Gives Addresses entities the generic CommonCRUDDao operations, adding no methods of its own.
 */
package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.Addresses;

public interface AddressesDao extends CommonCRUDDao<Addresses>
{
}
