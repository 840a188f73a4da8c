/*
 * Spring repository bean userLogParamsDao for UserLogParams entities; it declares no queries of
 * its own and relies on inherited GenericDao operations.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.UserLogParamsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.UserLogParams;

@Repository("userLogParamsDao")
public class UserLogParamsDaoImpl extends GenericDao<UserLogParams> implements UserLogParamsDao {
    public UserLogParamsDaoImpl() {
        super(UserLogParams.class);
    }
}
