/*
 * Gives PartnerTypes entities the generic CommonCRUDDao operations, adding no methods of their
 * own.
 */
package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.PartnerTypes;

public interface PartnerTypesDao extends CommonCRUDDao<PartnerTypes>
{
}
