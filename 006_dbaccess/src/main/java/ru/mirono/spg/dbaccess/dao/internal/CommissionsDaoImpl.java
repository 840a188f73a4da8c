/*
 * Spring repository bean "commissionsDao" that provides GenericDao's Hibernate save, merge, lookup
 * and delete operations for the Commissions entity, and nothing more.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.CommissionsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.Commissions;

@Repository("commissionsDao")
public class CommissionsDaoImpl extends GenericDao<Commissions> implements CommissionsDao {

	public CommissionsDaoImpl() {
		super(Commissions.class);
	}

}
