/*
 * Data access for Users: lookup by exact login, a filtered and paged search, and a reset of the
 * login attempt counter. Lookup and search use the GenericDao current session. The reset opens its
 * own session and transaction and commits apart from any surrounding one.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;
import org.springframework.util.StringUtils;

import ru.mirono.spg.dbaccess.dao.UsersDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.datatypes.PagingCriteria;
import ru.mirono.spg.dbaccess.datatypes.UserSearchCriteria;
import ru.mirono.spg.dbaccess.model.SearchResult;
import ru.mirono.spg.dbaccess.model.Users;

@Repository("usersDao")
public class UsersDaoImpl extends GenericDao<Users> implements UsersDao {

    public UsersDaoImpl() {
        super(Users.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Users getByLogin(String login) {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.add(Restrictions.eq("login", login));
        // Gives null when no user has this login and throws if more than one does.
        return (Users) criteria.uniqueResult();
    }

    @Override
    public SearchResult<Users> search(UserSearchCriteria searchCriteria, PagingCriteria pagingCriteria) {

        Criteria criteria = getCurrentSession().createCriteria(clazz);

        if (StringUtils.hasText(searchCriteria.getLogin())) {
            // Login uses like, so it is case-sensitive, unlike the ilike name and mail filters.
            criteria.add(Restrictions.like("login", searchCriteria.getLogin(), MatchMode.ANYWHERE));
        }
        if (StringUtils.hasText(searchCriteria.getFirstName())) {
            criteria.add(Restrictions.ilike("firstName", searchCriteria.getFirstName(), MatchMode.ANYWHERE));
        }
        if (StringUtils.hasText(searchCriteria.getLastName())) {
            criteria.add(Restrictions.ilike("lastName", searchCriteria.getLastName(), MatchMode.ANYWHERE));
        }
        if (StringUtils.hasText(searchCriteria.getSecondName())) {
            criteria.add(Restrictions.ilike("secondName", searchCriteria.getSecondName(), MatchMode.ANYWHERE));
        }
        if (StringUtils.hasText(searchCriteria.getMail())) {
            criteria.add(Restrictions.ilike("mail", searchCriteria.getMail(), MatchMode.ANYWHERE));
        }
        if (StringUtils.hasText(searchCriteria.getRole())) {
            // Role is matched with ilike and no MatchMode, so the value is used as given rather
            // than as a substring.
            criteria.add(Restrictions.ilike("roles.code", searchCriteria.getRole()));
        }
        if (searchCriteria.getActive() != null) {
            criteria.add(Restrictions.eq("active", searchCriteria.getActive()));
        }
        if (searchCriteria.getExcludedGuids() != null && searchCriteria.getExcludedGuids().length > 0) {
            // Users whose guid is in the array are left out; a null or empty array adds no filter.
            criteria.add(Restrictions.not(Restrictions.in("guid", searchCriteria.getExcludedGuids())));
        }

        // Paging comes from GenericDao's applyCriteriaPaging, and its returned criteria are used
        // from here on.
        criteria = applyCriteriaPaging(pagingCriteria, criteria);
        setSort(criteria, pagingCriteria.getSort(), pagingCriteria.getSortOrder());

        return new SearchResult<Users>(criteria.list(), pagingCriteria);
    }

    @Override
    public void resetLoginAttempts(String login) {
        // Its own session and transaction let the reset commit whatever happens to the caller's
        // transaction.
        Session session = sessionFactory.openSession();
        try {
            Transaction tx = session.beginTransaction();

            Criteria criteria = session.createCriteria(clazz);
            criteria.add(Restrictions.eq("login", login));
            // The login must exist; a null user fails on the next line before commit.
            Users user = (Users) criteria.uniqueResult();
            user.setLoginAttempts((byte)0);
            session.merge(user);

            tx.commit();
        } finally {
            // Closing in finally releases the session whether or not the commit ran.
            session.close();
        }
    }

}
