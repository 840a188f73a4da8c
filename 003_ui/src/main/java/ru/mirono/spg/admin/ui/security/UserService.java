/*
 * Spring Security user lookup: reads the Users row by login, fails with UsernameNotFoundException
 * when none exists, maps the row to UiUser with Dozer and wraps it in SecurityUser, the principal
 * type SuccessLoginHandler casts to.
 */
package ru.mirono.spg.admin.ui.security;

import org.dozer.Mapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.transaction.annotation.Transactional;

import ru.mirono.spg.admin.ui.web.controller.users.model.UiUser;
import ru.mirono.spg.dbaccess.dao.UsersDao;
import ru.mirono.spg.dbaccess.model.Users;

/**
 * Load user from DB by 'login' and check if user exists in DB
 */
public class UserService implements UserDetailsService {

    @Autowired
    private UsersDao usersDao;

    @Autowired
    private Mapper mapper;

    /**
     * Load user and prepare {@link org.springframework.security.core.userdetails.UserDetails} object
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {

        // The username is passed unchanged as the login, so any case or whitespace matching is
        // left to the DAO.
        Users internal = usersDao.getByLogin(username);
        if (internal == null) {
            // The UserDetailsService contract calls for this exception rather than a null return
            // for unknown users.
            throw new UsernameNotFoundException("User " + username + " not found in DB");
        }

        UiUser uiUser = mapper.map(internal, UiUser.class);

        return new SecurityUser(uiUser);
    }
}
