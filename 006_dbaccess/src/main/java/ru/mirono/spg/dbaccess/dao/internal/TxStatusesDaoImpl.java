/*
 * Spring repository bean txStatusesDao for TxStatuses entities; it only passes the entity class to
 * GenericDao, whose methods it inherits unchanged.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.TxStatusesDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.TxStatuses;

@Repository("txStatusesDao")
public class TxStatusesDaoImpl extends GenericDao<TxStatuses> implements TxStatusesDao {

    public TxStatusesDaoImpl(){
        super(TxStatuses.class);
    }
}
