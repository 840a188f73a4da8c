/*
 * Spring repository bean "incomeConfirmsDao" that applies GenericDao's Hibernate save, merge,
 * lookup and delete operations to IncomeConfirms, with no extra queries.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.IncomeConfirmsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.IncomeConfirms;

@Repository("incomeConfirmsDao")
public class IncomeConfirmsDaoImpl extends GenericDao<IncomeConfirms> implements IncomeConfirmsDao {
	public IncomeConfirmsDaoImpl() {
		super(IncomeConfirms.class);
	}
}
