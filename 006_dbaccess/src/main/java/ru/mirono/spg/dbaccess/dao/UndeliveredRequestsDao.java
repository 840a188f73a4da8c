package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.UndeliveredRequests;

/**
 * Adds two methods to the generic UndeliveredRequests data access: findNext, with no arguments,
 * and a boolean check by partner id and status.
 */
public interface UndeliveredRequestsDao extends CommonCRUDDao<UndeliveredRequests>
{

    UndeliveredRequests findNext();

    boolean isExistByPartnerIdAndStatus(String partnerId, String status);
    
}
