/*
 * Extends the generic SupportDocuments data access with one extra query, getNextOrder, which
 * returns an int.
 */
package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.SupportDocuments;

public interface SupportDocumentsDao extends CommonCRUDDao<SupportDocuments>
{
    public int getNextOrder();
}
