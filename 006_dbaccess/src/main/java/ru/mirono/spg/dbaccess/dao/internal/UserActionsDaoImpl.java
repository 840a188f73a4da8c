/*
 * Spring repository bean userActionsDao for UserActions entities; it adds no queries of its own
 * and uses only GenericDao operations.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.UserActionsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.UserActions;

@Repository("userActionsDao")
public class UserActionsDaoImpl extends GenericDao<UserActions> implements UserActionsDao {

    public UserActionsDaoImpl() {
        super(UserActions.class);
    }

}
