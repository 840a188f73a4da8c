/*
 * Spring repository bean "partnerTypesDao" that binds GenericDao's Hibernate CRUD operations to
 * the PartnerTypes entity, with no queries of its own.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.PartnerTypesDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.PartnerTypes;

@Repository("partnerTypesDao")
public class PartnerTypesDaoImpl extends GenericDao<PartnerTypes> implements PartnerTypesDao {

	public PartnerTypesDaoImpl() {
		super(PartnerTypes.class);
	}
}
