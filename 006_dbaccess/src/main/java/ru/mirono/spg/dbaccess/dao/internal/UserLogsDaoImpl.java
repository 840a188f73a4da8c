/*
 * Builds a paged, sorted search over UserLogs with Hibernate Criteria. Each filter from
 * UserLogsSearchCriteria is added only when it is set. The same Criteria first runs as a row-count
 * projection to get the total and page count. The projection is then cleared, and the entity query
 * runs with ordering and paging. Sort keys prefixed with users or userActions are rewritten to
 * their join aliases, and other keys go to setSort.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.stereotype.Repository;
import org.springframework.util.StringUtils;

import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.dao.UserLogsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.datatypes.UserLogsSearchCriteria;
import ru.mirono.spg.dbaccess.model.SearchResult;
import ru.mirono.spg.dbaccess.model.UserLogs;

@Repository("userLogsDao")
public class UserLogsDaoImpl extends GenericDao<UserLogs> implements UserLogsDao {

    public UserLogsDaoImpl() {
        super(UserLogs.class);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public SearchResult<UserLogs> search(UserLogsSearchCriteria searchCriteria, int page, int itemsPerPage, String sort, String sortOrder) {
        Criteria criteria = getCurrentSession().createCriteria(clazz);

        // Marks whether the userActions join exists, since sorting on userActions properties needs
        // that alias.
        boolean aliasForUserActions = false;

        // The users join is always created as targetUser, so user filters and users-prefixed sort
        // keys can refer to it.
        criteria.createAlias("users", "targetUser");
        if (StringUtils.hasText(searchCriteria.getRole())) {
            criteria.add(Restrictions.ilike("targetUser.roles.code", searchCriteria.getRole(), MatchMode.ANYWHERE));
        }
        if (StringUtils.hasText(searchCriteria.getLastName())) {
            criteria.add(Restrictions.ilike("targetUser.lastName", searchCriteria.getLastName(), MatchMode.ANYWHERE));
        }
        if (StringUtils.hasText(searchCriteria.getFirstName())) {
            criteria.add(Restrictions.ilike("targetUser.firstName", searchCriteria.getFirstName(), MatchMode.ANYWHERE));
        }
        if (searchCriteria.getDateFrom() != null) {
            // Both date bounds are inclusive; dateFrom goes through DateUtils.stripTime and dateTo
            // through DateUtils.enforceTime first.
            criteria.add(Restrictions.ge("insertDate", DateUtils.stripTime(searchCriteria.getDateFrom())));
        }
        if (searchCriteria.getDateTo() != null) {
            criteria.add(Restrictions.le("insertDate", DateUtils.enforceTime(searchCriteria.getDateTo())));
        }
        if (StringUtils.hasText(searchCriteria.getLogType())) {
            // The userActions join is created only when a log type filter is given.
            criteria.createAlias("userActions", "targetAction");
            aliasForUserActions = true;
            criteria.createAlias("targetAction.userActionTypes", "targetActionType");
            criteria.add(Restrictions.eq("targetActionType.code", searchCriteria.getLogType()));
        }

        criteria.setProjection(Projections.rowCount());
        Integer totalCount = ((Long) DataAccessUtils.requiredUniqueResult(criteria.list())).intValue();
        // Ceiling division: 25 rows at 10 per page give 2 + 1 = 3 pages, and 20 rows give 2. An
        // itemsPerPage of zero throws ArithmeticException.
        Integer pageCount = totalCount / itemsPerPage + (totalCount % itemsPerPage > 0 ? 1 : 0);
        // Clearing the projection turns the count back into an entity query and keeps all filters
        // and aliases.
        criteria.setProjection(null);
        // sort must not be null; a key without a dot goes straight to setSort.
        if (sort.contains(".")) {
            int index = sort.indexOf(".");
            String alias = sort.substring(0, sort.indexOf("."));
            // The property keeps its leading dot, so users.lastName becomes targetUser.lastName.
            String property = sort.substring(index);
            if ("users".equals(alias)) {
                // Any sortOrder other than asc, case ignored, sorts descending.
                Order order = "asc".equalsIgnoreCase(sortOrder) ? Order.asc("targetUser" + property) : Order.desc("targetUser" + property);
                criteria.addOrder(order);
            } else if ("userActions".equals(alias) && aliasForUserActions) {
                Order order = "asc".equalsIgnoreCase(sortOrder) ? Order.asc("targetAction" + property) : Order.desc("targetAction" + property);
                criteria.addOrder(order);
            }
            else
                setSort(criteria, sort, sortOrder);
        } else {
            setSort(criteria, sort, sortOrder);
        }
        // Joins can repeat a log row, so results are reduced to distinct UserLogs roots.
        criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        // Pages are 1-based, so page 3 at 10 per page starts at row 20.
        criteria.setFirstResult((page - 1) * itemsPerPage);
        criteria.setMaxResults(itemsPerPage);

        List<UserLogs> list = criteria.list();
        return new SearchResult<UserLogs>(list, page, itemsPerPage, pageCount, totalCount, sort, sortOrder);
    }
}
