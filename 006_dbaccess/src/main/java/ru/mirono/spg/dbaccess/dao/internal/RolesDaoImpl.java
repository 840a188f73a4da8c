/*
 * Spring repository bean rolesDao for Roles entities, adding nothing to GenericDao beyond passing
 * the entity class to its constructor.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.RolesDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.Roles;

@Repository("rolesDao")
public class RolesDaoImpl extends GenericDao<Roles> implements RolesDao {

    public RolesDaoImpl() {
        super(Roles.class);
    }
}
