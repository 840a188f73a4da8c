/*
 * Fetches the commission record for one partner and one transaction by the partner key and the
 * transaction payment UUID.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.TxCommissionsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.TxCommissions;

@Repository("txCommissionsDao")
public class TxCommissionsDaoImpl extends GenericDao<TxCommissions> implements TxCommissionsDao{

    public TxCommissionsDaoImpl(){
        super(TxCommissions.class);
    }

    @Override
    public TxCommissions getByPartnerAndTx(String partnerId, String txId) {
        Criteria criteria=getCurrentSession().createCriteria(clazz);
        criteria.add(Restrictions.eq("partners.partnersKey",partnerId));
        criteria.add(Restrictions.eq("transactions.paymentUuid",txId));
        // Both keys are matched through dotted association paths; uniqueResult returns null for no
        // match and throws NonUniqueResultException if two different commissions fit.
        return (TxCommissions) criteria.uniqueResult();
    }
}
