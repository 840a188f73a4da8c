/*
 * Provides the Spring repository bean txSupplierOrgInfosDao for TxSupplierOrgInfos; GenericDao,
 * given the entity class in the constructor, supplies every operation.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.TxSupplierOrgInfosDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.TxSupplierOrgInfos;

@Repository("txSupplierOrgInfosDao")
public class TxSupplierOrgInfosDaoImpl extends GenericDao<TxSupplierOrgInfos> implements TxSupplierOrgInfosDao {

    public TxSupplierOrgInfosDaoImpl(){
        super(TxSupplierOrgInfos.class);
    }

}
