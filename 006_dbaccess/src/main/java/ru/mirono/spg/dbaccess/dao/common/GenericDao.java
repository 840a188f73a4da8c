/*
 * Hibernate-backed base repository bound to one entity class. Subclasses pass that class to the
 * constructor, and every operation goes through the session bound to the injected SessionFactory.
 * The plain CRUD methods check their argument with Spring's Assert, which throws
 * IllegalArgumentException on null, and then call the matching Session method. setSort and
 * applyCriteriaPaging are helpers for subclasses that build Criteria queries. setSort turns a
 * dotted property path into join aliases, reusing aliases the Criteria already has (found through
 * getAliasByPath), and applyCriteriaPaging counts the matches before limiting the query to one
 * page.
 */
package ru.mirono.spg.dbaccess.dao.common;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.impl.CriteriaImpl;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

import ru.mirono.spg.dbaccess.datatypes.PagingCriteria;

public class GenericDao<T> {

	/**
	 * Injected by the container; getCurrentSession relies on a session already being bound to the
	 * current context.
	 */
	@Resource
	protected SessionFactory sessionFactory;

	/**
	 * Entity class used by every lookup and Criteria; each subclass fixes it at construction.
	 */
	protected Class<T> clazz;

	public GenericDao(Class<T> clazz) {
		this.clazz = clazz;
	}

	public Session getCurrentSession() {
		return sessionFactory.getCurrentSession();
	}

	public T getById(Serializable id) {
		Assert.notNull(id, "ID must not be null");

		// Session.get returns null when no row has this id, so callers must handle a null result.
		return (T) getCurrentSession().get(clazz, id);
	}

	public List<T> getAll() {
		return getCurrentSession().createCriteria(clazz).list();
	}

	public T update(T entity) {
		Assert.notNull(entity, "Entity must not be null");

		// merge copies the state onto a managed instance and returns that instance, while the
		// argument stays detached, so callers keep working with the returned object.
		return (T) getCurrentSession().merge(entity);
	}

	public void save(T entity) {
		Assert.notNull(entity, "Entity must not be null");

		getCurrentSession().persist(entity);
	}

	public void saveOrUpdate(T entity) {
		Assert.notNull(entity, "Entity must not be null");

		getCurrentSession().saveOrUpdate(entity);
	}

	public void evict(T entity) {
		Assert.notNull(entity, "Entity must not be null");

		getCurrentSession().evict(entity);
	}

	public void delete(T entity) {
		Assert.notNull(entity, "Entity must not be null");

		getCurrentSession().delete(entity);
	}

	public void delete(Serializable id) {
		Assert.notNull(id, "ID must not be null");

		// If no entity has this id, getById returns null and the null assertion in delete(T) then
		// throws IllegalArgumentException.
		delete(getById(id));
	}

	/**
	 * Sorts ascending only when sortOrder equals "asc" ignoring case; any other value, null
	 * included, sorts descending. A null property leaves the Criteria unsorted.
	 */
	protected void setSort(Criteria criteria, String property, String sortOrder) {

		if (property == null) return;

		org.hibernate.criterion.Order order;
		if (property.contains(".")) {
			int index = property.lastIndexOf(".");
			String alias = property.substring(0, index);
			String aliasPath = "sortProperty";
			if (alias.contains(".")) {
				// nested path: create (or reuse) an alias for every intermediate association
				String[] propertiesToCreateAlias = alias.split("\\.");
				String previousAlias = "";
				for (String toCreateAlias : propertiesToCreateAlias) {
					String existedAlias = getAliasByPath(criteria, StringUtils.hasText(previousAlias) ? previousAlias + "." + toCreateAlias : toCreateAlias);
					if (existedAlias == null) {
						String propertyToCreateAlias = toCreateAlias;
						if (StringUtils.hasText(previousAlias)) {
							propertyToCreateAlias = previousAlias + "." + toCreateAlias;
						}
						// Nested aliases are "A_" plus the segments so far: "a.b.c" creates A_a for "a"
						// and A_a_b for "A_a.b", then orders by "A_a_b.c".
						previousAlias = (StringUtils.hasText(previousAlias) ? previousAlias + "_" : "A_") + toCreateAlias;
						criteria.createAlias(propertyToCreateAlias, previousAlias);
					} else {
						previousAlias = existedAlias;
					}
				}
				aliasPath = previousAlias;
			} else {
				String existedAlias = getAliasByPath(criteria, alias);
				if (existedAlias == null) {
					// A one-level path such as "a.b" joins "a" under the fixed alias
					// "sortProperty", unless the Criteria already has an alias for "a", which is
					// then reused.
					criteria.createAlias(alias, aliasPath);
				} else {
					aliasPath = existedAlias;
				}
			}
			// The substring keeps the leading dot, so the order is aliasPath followed by ".b", for
			// example "sortProperty.b".
			property = property.substring(index);


			if ("asc".equalsIgnoreCase(sortOrder)) {
				order = org.hibernate.criterion.Order.asc(aliasPath + property);
			} else {
				order = org.hibernate.criterion.Order.desc(aliasPath + property);
			}
		} else {
			if ("asc".equalsIgnoreCase(sortOrder)) {
				order = org.hibernate.criterion.Order.asc(property);
			} else {
				order = org.hibernate.criterion.Order.desc(property);
			}
		}
		criteria.addOrder(order);
	}

	/**
	 * Returns the alias of an existing join with exactly this path, or null when there is none.
	 * The cast requires the Criteria to be Hibernate's CriteriaImpl; any other Criteria throws
	 * ClassCastException.
	 */
	private String getAliasByPath(Criteria criteria, String path) {
		Iterator<CriteriaImpl.Subcriteria> iterator = ((CriteriaImpl) criteria).iterateSubcriteria();
		while (iterator.hasNext()) {
			CriteriaImpl.Subcriteria sub = iterator.next();
			if (path.equals(sub.getPath())) {
				return sub.getAlias();
			}
		}
		return null;
	}
	/**
	 * Runs the Criteria once as a row count and stores the total in pagingCriteria. It then
	 * restores entity results and limits them to the page that pagingCriteria computes.
	 * Restrictions must be added before this call, because the count sees only the restrictions
	 * present at that point.
	 */
	protected Criteria applyCriteriaPaging(PagingCriteria pagingCriteria, Criteria criteria) {

		criteria.setProjection(Projections.rowCount());
		pagingCriteria.setTotalElements(((Long) DataAccessUtils.requiredUniqueResult(criteria.list())).intValue());
		// Clearing the projection turns the same Criteria back into an entity query, and
		// DISTINCT_ROOT_ENTITY collapses the duplicate roots that joins can produce.
		criteria.setProjection(null);
		criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);

		criteria.setFirstResult(pagingCriteria.calculateFirstResult());
		criteria.setFetchSize(pagingCriteria.getPageSize());
		criteria.setMaxResults(pagingCriteria.getPageSize());

		return criteria;
	}

	/**
	 * Reloads the entity's state from the database, overwriting unsaved in-memory changes.
	 */
	public void refresh(T entity) {
		getCurrentSession().refresh(entity);
	}
}
