/*
 * Exposes SimplePaymentIds entities through a Spring repository bean named simplePaymentIdsDao;
 * all data access is inherited from GenericDao, which receives the entity class in the
 * constructor.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.SimplePaymentIdsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.SimplePaymentIds;

@Repository("simplePaymentIdsDao")
public class SimplePaymentIdsDaoImpl extends GenericDao<SimplePaymentIds> implements SimplePaymentIdsDao {

    public SimplePaymentIdsDaoImpl() {
        super(SimplePaymentIds.class);
    }
}
