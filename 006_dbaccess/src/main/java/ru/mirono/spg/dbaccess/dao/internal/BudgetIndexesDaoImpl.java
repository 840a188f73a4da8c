/*
 * Spring repository bean "budgetIndexesDao" that binds GenericDao's Hibernate CRUD operations to
 * BudgetIndexes, with no queries of its own.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.BudgetIndexesDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.BudgetIndexes;

@Repository("budgetIndexesDao")
public class BudgetIndexesDaoImpl extends GenericDao<BudgetIndexes> implements BudgetIndexesDao {
	public BudgetIndexesDaoImpl() {
		super(BudgetIndexes.class);
	}
}
