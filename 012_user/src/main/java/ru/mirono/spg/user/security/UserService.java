/*
 * Spring Security user lookup that loads a user by login inside a transaction. It rejects unknown
 * logins and users whose role code is not in the allowed list, then maps the database entity to a
 * UiUser and wraps it in this package's User principal.
 */
package ru.mirono.spg.user.security;

import java.util.Arrays;
import java.util.List;

import org.dozer.Mapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.transaction.annotation.Transactional;

import ru.mirono.spg.dbaccess.dao.UsersDao;
import ru.mirono.spg.dbaccess.model.Users;
import ru.mirono.spg.user.model.ui.UiUser;

public class UserService implements UserDetailsService {

    @Autowired
    private UsersDao usersDao;

    @Autowired
    private Mapper mapper;

    /**
     * Built from enum names, so a database role code must equal "ACQUIRER" or "ADMIN" exactly,
     * including case.
     */
    private static final List<String> ALLOWED_ROLES = Arrays.asList(Roles.ACQUIRER.name(), Roles.ADMIN.name());

    @Override
	@Transactional(rollbackFor = Exception.class)
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        Users user = usersDao.getByLogin(username);

        if (user == null) {
            // The username is echoed into the exception text.
            throw new UsernameNotFoundException("User " + username + " not found in DB");
        }

        // An existing user with any other role code fails here with
        // InsufficientAuthenticationException rather than UsernameNotFoundException.
        if (!ALLOWED_ROLES.contains(user.getRoles().getCode())) {
            throw new InsufficientAuthenticationException("Login forbidden");
        }

        // The success handlers later cast the principal back to User to read the username and
        // guid.
        return new User(mapper.map(user, UiUser.class));
    }
}
