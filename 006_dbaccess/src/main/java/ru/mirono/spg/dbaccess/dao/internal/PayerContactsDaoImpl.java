/*
 * Spring repository bean "payerContactsDao" that gives the PayerContacts entity the generic
 * Hibernate CRUD operations inherited from GenericDao, with no additions.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.PayerContactsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.PayerContacts;

@Repository("payerContactsDao")
public class PayerContactsDaoImpl extends GenericDao<PayerContacts> implements PayerContactsDao {

	public PayerContactsDaoImpl() {
		super(PayerContacts.class);
	}
}
