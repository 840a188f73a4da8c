/*
 * Converts between UI user models and persisted user entities for an admin interface, using the
 * Dozer mapper in both directions and the DAOs for lookups and writes. Each write method loads or
 * builds the entity, applies the role and encoded password, persists it, and maps the stored
 * entity back to a UiUser. Login-attempt counters and the active flag are changed directly on
 * entities found by login or GUID. Searching maps one criteria object into both a filter and
 * paging criteria, then wraps the mapped page in a PagedListHolder.
 */
package ru.mirono.spg.admin.ui.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.dozer.Mapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

import ru.mirono.spg.admin.ui.security.SecurityUser;
import ru.mirono.spg.admin.ui.service.exception.LoginAlreadyExistException;
import ru.mirono.spg.user.service.exception.UserNotFoundException;
import ru.mirono.spg.admin.ui.util.PagedListHolder;
import ru.mirono.spg.user.model.ui.UiPasswordChange;
import ru.mirono.spg.admin.ui.web.controller.users.model.UiUser;
import ru.mirono.spg.admin.ui.web.controller.users.model.UiUserSearchCriteria;
import ru.mirono.spg.dbaccess.dao.RolesDao;
import ru.mirono.spg.dbaccess.dao.UsersDao;
import ru.mirono.spg.dbaccess.datatypes.PagingCriteria;
import ru.mirono.spg.dbaccess.datatypes.UserSearchCriteria;
import ru.mirono.spg.dbaccess.model.Roles;
import ru.mirono.spg.dbaccess.model.SearchResult;
import ru.mirono.spg.dbaccess.model.Users;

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
    public UiUser getUserByGuid(String guid) throws UserNotFoundException {
        Users db = usersDao.getById(guid);
        if (db == null) {
            throw new UserNotFoundException("GUID = " + guid);
        }
        return mapper.map(db, UiUser.class);
    }

    /**
     * Runs in its own new transaction, suspending any caller transaction, so its rollback does not
     * affect the caller's work.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    public UiUser save(UiUser user) throws UserNotFoundException {
        Users db = usersDao.getById(user.getGuid());
        if (db == null) {
            throw new UserNotFoundException("GUID = " + user.getGuid());
        }

        // The role is resolved from the UI role id and attached before the UI fields are copied
        // onto the entity.
        Roles role = rolesDao.getById(user.getRole());

        db.setRoles(role);
        mapper.map(user, db);

        // The password is re-encoded only when non-blank text was submitted; for null, empty or
        // whitespace-only input the stored hash stays unchanged. The encoder is given a null salt.
        if (StringUtils.hasText(user.getPassword())) {
            db.setPassword(passwordEncoder.encodePassword(user.getPassword(), null));
        }

        db = usersDao.update(db);
        return mapper.map(db, UiUser.class);
    }

    /**
     * Создаёт сущность {@link Users} с зашифрованным паролем,
     * проверяет логин на уникальность
     *
     * @param user данные нового пользователя
     * @return созданый пользователь
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    public UiUser create(UiUser user) throws LoginAlreadyExistException {
        // Login uniqueness is checked before anything is built, so a duplicate login throws
        // without touching roles or creating a GUID.
        if (usersDao.getByLogin(user.getLogin()) != null) {
            throw new LoginAlreadyExistException("Login = " + user.getLogin());
        }

        Roles role = rolesDao.getById(user.getRole());

        Users db = mapper.map(user, Users.class);

        // The GUID and insert date are set here, on the server side, not by the mapper.
        db.setGuid(UUID.randomUUID().toString());
        db.setPassword(passwordEncoder.encodePassword(user.getPassword(), null));
        db.setRoles(role);
        db.setInsertDate(new Date());

        usersDao.save(db);

        return mapper.map(db, UiUser.class);
    }

    @Transactional(rollbackFor = Exception.class)
    public boolean loginExists(String login){
        return usersDao.getByLogin(login)!=null;
    }

    @Transactional(rollbackFor = Exception.class)
    public byte getLoginAttempts(String login){
        // An unknown login yields 0, the same value as an existing user with no failed attempts.
        Users user = usersDao.getByLogin(login);
        return user!=null? user.getLoginAttempts() : 0;
    }

    @Transactional(rollbackFor = Exception.class)
    public byte setLoginAttempts(String login, byte attempts){
        // Returns the counter as stored after the update, or 0 when no user has this login.
        Users user = usersDao.getByLogin(login);
        if (user!=null){
            user.setLoginAttempts(attempts);
            return usersDao.update(user).getLoginAttempts();
        }
        return 0;
    }

    /**
     * Deactivates the user and clears the attempt counter, so a later reactivation starts from
     * zero attempts; returns null for an unknown login.
     */
    @Transactional(rollbackFor = Exception.class)
    public UiUser block(String login){
        Users user = usersDao.getByLogin(login);
        if (user!=null){
            user.setActive(false);
            user.setLoginAttempts((byte)0);
            return mapper.map(usersDao.update(user), UiUser.class);
        }
        return null;
    }

    /**
     * Delegates the reset entirely to the DAO by login.
     */
    public void resetLoginAttempts(String login){
        usersDao.resetLoginAttempts(login);
    }

    //изменение собственного пароля пользователя
    @Transactional(rollbackFor = Exception.class)
    public UiUser changePassword(SecurityUser user, UiPasswordChange passwordChange) throws UserNotFoundException {
        return changePassword(user.getGuid(), passwordChange);
    }

    //изменение пароля пользователя по GUID
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    public UiUser changePassword(String guid, UiPasswordChange passwordChange) throws UserNotFoundException {
        // Unlike save, only the password is changed here, and no check of the old password is made
        // in this method.
        Users user = usersDao.getById(guid);
        if (user == null) {
            throw new UserNotFoundException("GUID = " + guid);
        }
        user.setPassword(passwordEncoder.encodePassword(passwordChange.getNewPassword(), null));
        usersDao.save(user);
        return mapper.map(user, UiUser.class);
    }

    @Transactional(rollbackFor = Exception.class)
    public PagedListHolder<UiUser> searchUsers(UiUserSearchCriteria userSearchCriteria) {
        // The same UI criteria object is mapped twice: once into the filter and once into the
        // paging settings for the DAO search.
        UserSearchCriteria dbUserSearchCriteria = mapper.map(userSearchCriteria, UserSearchCriteria.class);
        SearchResult searchResult = usersDao.search(
                dbUserSearchCriteria,
                mapper.map(userSearchCriteria, PagingCriteria.class)
        );
        List<UiUser> result = new ArrayList<UiUser>();
        // The search result list is untyped, so it is cast to entities and each one is mapped to a
        // UiUser.
        for (Users user : (List<Users>) searchResult.getResult()) {
            result.add(mapper.map(user, UiUser.class));
        }

        // Paging metadata comes from the search result's criteria, and the mapped page is attached
        // afterwards.
        PagedListHolder listHolder = mapper.map(searchResult.getPagingCriteria(), PagedListHolder.class);
        listHolder.setPageList(result);
        return listHolder;
    }

    public List<Users> getAll(){
        return usersDao.getAll();
    }

    /**
     * Flips the active flag, so an active user becomes inactive and vice versa; returns null when
     * the GUID is not found.
     */
    @Transactional(rollbackFor = Exception.class)
    public UiUser triggerUserStatus(String guid){
        Users dbUser = usersDao.getById(guid);
        if (dbUser != null){
            dbUser.setActive(!dbUser.isActive());
            return mapper.map(usersDao.update(dbUser), UiUser.class);
        }
        return null;
    }
}
