/*
 * Reads SystemProperties through GenericDao, re-declaring getById only to attach a Spring
 * transaction to it.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import java.io.Serializable;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import ru.mirono.spg.dbaccess.dao.SystemPropertiesDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.SystemProperties;

@Repository("systemPropertiesDao")
public class SystemPropertiesDaoImpl extends GenericDao<SystemProperties> implements SystemPropertiesDao {

    public SystemPropertiesDaoImpl() {
        super(SystemProperties.class);
    }


    /**
     * The annotation takes effect when the call goes through the Spring proxy; a call from inside
     * this bean skips it, and the lookup itself stays the inherited one.
     */
    @Transactional
    @Override
    public SystemProperties getById(Serializable id) {
        return super.getById(id);
    }
}
