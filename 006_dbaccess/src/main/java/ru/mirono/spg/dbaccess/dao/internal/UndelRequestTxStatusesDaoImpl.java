/*
 * Declares the Spring repository bean undelRequestTxStatusesDao for UndelRequestTxStatuses
 * entities, inheriting all persistence methods from GenericDao and adding none of its own.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.UndelRequestTxStatusesDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.UndelRequestTxStatuses;

@Repository("undelRequestTxStatusesDao")
public class UndelRequestTxStatusesDaoImpl extends GenericDao<UndelRequestTxStatuses> implements UndelRequestTxStatusesDao {

    public UndelRequestTxStatusesDaoImpl(){
        super(UndelRequestTxStatuses.class);
    }
}
