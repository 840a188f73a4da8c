/*
 * Spring repository bean "externalProtocolSettingsDao" that binds the generic Hibernate CRUD
 * operations of GenericDao to the ExternalProtocolSettings entity, adding no queries of its own.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.ExternalProtocolSettingsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.ExternalProtocolSettings;

@Repository("externalProtocolSettingsDao")
public class ExternalProtocolSettingsDaoImpl extends GenericDao<ExternalProtocolSettings> implements ExternalProtocolSettingsDao {

	public ExternalProtocolSettingsDaoImpl() {
		super(ExternalProtocolSettings.class);
	}

}
