/*
 * Spring repository bean "paymentInfosDao" that exposes the generic Hibernate CRUD operations for
 * the PaymentInfos entity, without any extra query methods.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.PaymentInfosDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.PaymentInfos;

@Repository("paymentInfosDao")
public class PaymentInfosDaoImpl extends GenericDao<PaymentInfos> implements PaymentInfosDao {

	public PaymentInfosDaoImpl() {
		super(PaymentInfos.class);
	}
}
