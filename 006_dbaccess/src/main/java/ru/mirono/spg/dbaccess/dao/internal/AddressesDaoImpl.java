/*
 * Spring repository bean "addressesDao" that gives the Addresses entity the generic Hibernate CRUD
 * operations, with no extra queries.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.AddressesDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.Addresses;

@Repository("addressesDao")
public class AddressesDaoImpl extends GenericDao<Addresses> implements AddressesDao {

	public AddressesDaoImpl() {
		super(Addresses.class);
	}
}
