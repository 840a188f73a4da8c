/*
 * Service layer between the UI user models and the persistent Users entity. Each public method
 * loads a Users row through UsersDao by GUID or login, changes it, writes it back and converts the
 * result to UiUser with the Dozer Mapper. Lookups by GUID in save, getUserByGuid and
 * changePassword throw UserNotFoundException when the row is missing. The login-based and status
 * methods return null or zero instead. Passwords are stored only as output of the injected
 * PasswordEncoder, and most methods run in a transaction that rolls back on any Exception, checked
 * ones included.
 */
package ru.mirono.spg.user.service;

import org.dozer.Mapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

import ru.mirono.spg.dbaccess.dao.RolesDao;
import ru.mirono.spg.dbaccess.dao.UsersDao;
import ru.mirono.spg.dbaccess.model.Roles;
import ru.mirono.spg.dbaccess.model.Users;
import ru.mirono.spg.user.model.ui.UiPasswordChange;
import ru.mirono.spg.user.model.ui.UiUser;
import ru.mirono.spg.user.security.User;
import ru.mirono.spg.user.service.exception.UserNotFoundException;

@Component
public class UsersService {
    @Autowired
    private UsersDao usersDao;

    @Autowired
    private RolesDao rolesDao;

    @Autowired
    private Mapper mapper;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Transactional(rollbackFor = Exception.class)
    public UiUser save(final UiUser user) throws UserNotFoundException {
        // An unknown GUID fails here, before anything is changed, so nothing is written.
        final Users db = usersDao.getById(user.getGuid());
        if (db == null) {
            throw new UserNotFoundException("GUID = " + user.getGuid());
        }
        // The role id from the UI is resolved to a Roles entity and attached before the UI fields
        // are mapped onto the loaded entity.
        final Roles role = rolesDao.getById(user.getRole());
        db.setRoles(role);
        mapper.map(user, db);
        // This runs after mapper.map, so the encoded value is the last write to the password. A
        // null, empty or whitespace-only password leaves the field as the mapping left it.
        if (StringUtils.hasText(user.getPassword())) {
            db.setPassword(passwordEncoder.encodePassword(user.getPassword(), null));
        }
        Users updated = usersDao.update(db);
        return mapper.map(updated, UiUser.class);
    }

    @Transactional(rollbackFor = Exception.class)
    public UiUser getUserByGuid(final String guid) throws UserNotFoundException {
        final Users db = usersDao.getById(guid);
        if (db == null) {
            throw new UserNotFoundException("GUID = " + guid);
        }
        return mapper.map(db, UiUser.class);
    }

    @Transactional(rollbackFor = Exception.class)
    public boolean loginExists(final String login) {
        return usersDao.getByLogin(login) != null;
    }

    @Transactional(rollbackFor = Exception.class)
    public UiUser triggerUserStatus(final String guid) {
        final Users dbUser = usersDao.getById(guid);
        if (dbUser != null) {
            // Flips the flag, so two calls restore the original state. An unknown GUID gives null
            // rather than an exception.
            dbUser.setActive(!dbUser.isActive());
            return mapper.map(usersDao.update(dbUser), UiUser.class);
        }
        return null;
    }

    @Transactional(rollbackFor = Exception.class)
    public UiUser block(final String login) {
        final Users dbUser = usersDao.getByLogin(login);
        if (dbUser != null) {
            dbUser.setActive(false);
            // Blocking also clears the failed-attempt counter, so after reactivation the count
            // starts from 0.
            dbUser.setLoginAttempts((byte) 0);
            return mapper.map(usersDao.update(dbUser), UiUser.class);
        }
        return null;
    }

    @Transactional(rollbackFor = Exception.class)
    public byte getLoginAttempts(final String login) {
        final Users user = usersDao.getByLogin(login);
        // An unknown login reports 0, the same as a user with no failed attempts.
        return user != null ? user.getLoginAttempts() : (byte) 0;
    }

    @Transactional(rollbackFor = Exception.class)
    public byte setLoginAttempts(final String login, final byte attempts) {
        final Users user = usersDao.getByLogin(login);
        if (user != null) {
            user.setLoginAttempts(attempts);
            final Users updated = usersDao.update(user);
            // Returns the count as stored after the update. An unknown login writes nothing and
            // gives 0.
            return updated.getLoginAttempts();
        }
        return 0;
    }

    public void resetLoginAttempts(final String login) {
        // Hands the reset to the DAO by login, without loading the entity here.
        usersDao.resetLoginAttempts(login);
    }

    @Transactional(rollbackFor = Exception.class)
    public UiUser changePassword(final User user, final UiPasswordChange passwordChange)
            throws UserNotFoundException {
        // Takes the GUID from the security principal and delegates to the GUID overload.
        return changePassword(user.getGuid(), passwordChange);
    }

    @Transactional(rollbackFor = Exception.class)
    public UiUser changePassword(final String guid, final UiPasswordChange passwordChange)
            throws UserNotFoundException {
        final Users db = usersDao.getById(guid);
        if (db == null) {
            throw new UserNotFoundException("GUID = " + guid);
        }
        // Only the new password is encoded and stored. The result is mapped from the in-memory
        // entity, not from a re-read.
        db.setPassword(passwordEncoder.encodePassword(passwordChange.getNewPassword(), null));
        usersDao.save(db);
        return mapper.map(db, UiUser.class);
    }

}
