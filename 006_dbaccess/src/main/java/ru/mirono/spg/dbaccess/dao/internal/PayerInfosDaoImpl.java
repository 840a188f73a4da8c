/*
 * Spring repository bean "payerInfosDao" that applies the inherited generic Hibernate CRUD
 * operations to the PayerInfos entity and adds nothing more.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.PayerInfosDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.PayerInfos;

@Repository("payerInfosDao")
public class PayerInfosDaoImpl extends GenericDao<PayerInfos> implements PayerInfosDao {

	public PayerInfosDaoImpl() {
		super(PayerInfos.class);
	}
}
