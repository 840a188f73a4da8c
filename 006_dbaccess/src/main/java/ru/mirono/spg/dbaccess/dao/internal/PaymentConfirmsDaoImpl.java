/*
 * Spring repository bean "paymentConfirmsDao" that binds GenericDao's Hibernate save, merge,
 * lookup and delete operations to PaymentConfirms, with no queries of its own.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.PaymentConfirmsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.PaymentConfirms;

@Repository("paymentConfirmsDao")
public class PaymentConfirmsDaoImpl extends GenericDao<PaymentConfirms> implements PaymentConfirmsDao {
	public PaymentConfirmsDaoImpl() {
		super(PaymentConfirms.class);
	}
}
