/*
 * Spring repository bean "commissionsHistoryDao" that exposes the inherited generic Hibernate CRUD
 * operations for the CommissionsHistory entity, without any additional query methods.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.CommissionsHistoryDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.CommissionsHistory;

@Repository("commissionsHistoryDao")
public class CommissionsHistoryDaoImpl extends GenericDao<CommissionsHistory> implements CommissionsHistoryDao {

	public CommissionsHistoryDaoImpl() {
		super(CommissionsHistory.class);
	}

}
