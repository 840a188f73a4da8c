/*
 * Hibernate repository for Partners that adds Criteria-based searches to the generic CRUD
 * operations of GenericDao. Most finders build a fresh Criteria on the current session, add
 * equality restrictions such as the active flag or the partner type code "ACQR", and return either
 * a list or a single match. search combines optional filters with a row count, sorts through the
 * inherited setSort and applies a one-based page window, then packs the page and its counts into a
 * SearchResult. Lookup helpers reject null keys with Spring's Assert before querying.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.datatypes.PartnerSearchCriteria;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.SearchResult;

@Repository("partnersDao")
public class PartnersDaoImpl extends GenericDao<Partners> implements PartnersDao {

	public PartnersDaoImpl() {
		super(Partners.class);
	}

	@Override
	@Transactional
	public Partners getById(Serializable id) {
		return super.getById(id);
	}

	/**
	 * Returns active partners ordered by weight, highest first. With a payment method guid, it
	 * keeps partners linked to that method. With a null or empty guid, it joins the payment
	 * methods as payMeth and keeps partners that have an active one.
	 */
	@Override
	public List<Partners> findActiveByPaymentMethod(String paymentMethodGuid) {
		Criteria criteria = getCurrentSession().createCriteria(Partners.class);

		if (StringUtils.isNotEmpty(paymentMethodGuid)) {
			criteria.add(Restrictions.eq("paymentMethods.guid", paymentMethodGuid));
		} else {
			criteria.createAlias("paymentMethods", "payMeth");
			criteria.add(Restrictions.eq("payMeth.active", true));
		}

		criteria.add(Restrictions.eq("active", true));
		criteria.addOrder(Order.desc("weight"));

		return criteria.list();
	}


	/**
	 * Returns active "ACQR" partners that have an active payment method. The result is optionally
	 * narrowed to one payment method guid and to short names containing searchText, ignoring case;
	 * a blank searchText adds no name filter.
	 */
	@Override
	public List<Partners> findAllActive(boolean isAB, boolean isBM, String searchText, String paymentMethodGuid) {

		Criteria criteria = getCurrentSession().createCriteria(Partners.class);
		criteria.createAlias("paymentMethods", "payMeth");
		criteria.add(Restrictions.eq("payMeth.active", true));
		criteria.add(Restrictions.eq("active", true));
		criteria.add(Restrictions.eq("partnerTypes.code", "ACQR"));
		if (StringUtils.isNotEmpty(paymentMethodGuid)) {
			criteria.add(Restrictions.eq("paymentMethods.guid", paymentMethodGuid));
		} else {
			criteria.add(Restrictions.eq("payMeth.active", true));
		}
		if (StringUtils.isNotBlank(searchText)) criteria.add(Restrictions.ilike("shortName", searchText, MatchMode.ANYWHERE));

		return criteria.list();
	}

	/**
	 * Active "ACQR" partners that have a non-null serviceEndpointUrl.
	 */
	@Override
	public List<Partners> findPartnersToUpdateCommissions() {
		Criteria criteria = getCurrentSession().createCriteria(Partners.class);
		criteria.add(Restrictions.eq("active", true));
		criteria.add(Restrictions.isNotNull("serviceEndpointUrl"));
		criteria.add(Restrictions.eq("partnerTypes.code", "ACQR"));

		return criteria.list();
	}

	/**
	 * Pages are numbered from 1. The name filter matches name or shortName as a case-insensitive
	 * substring, and the active and type filters apply only when given. The count runs before
	 * sorting and paging are added, so totalCount covers all matches.
	 */
	@Override
	public SearchResult<Partners> search(PartnerSearchCriteria searchCriteria, int page, int itemsPerPage,
	                                     String sort, String sortOrder) {

		Criteria criteria = getCurrentSession().createCriteria(clazz);

		// apply your criteria
		if (org.springframework.util.StringUtils.hasText(searchCriteria.getName()))
			criteria.add(Restrictions.or(
					Restrictions.ilike("name", searchCriteria.getName(), MatchMode.ANYWHERE),
					Restrictions.ilike("shortName", searchCriteria.getName(), MatchMode.ANYWHERE)
			));
		if (searchCriteria.getActive() != null)
			criteria.add(Restrictions.eq("active", searchCriteria.getActive()));
		if (org.springframework.util.StringUtils.hasText(searchCriteria.getType()))
			criteria.add(Restrictions.eq("partnerTypes.code", searchCriteria.getType()));

		// prepare pagination properties
		criteria.setProjection(Projections.rowCount());
		final Integer totalCount = ((Long) DataAccessUtils.requiredUniqueResult(criteria.list())).intValue();
		// Rounds up: 25 matches at 10 per page give 2 + 1 = 3 pages, while 20 matches give exactly
		// 2. An itemsPerPage of 0 throws ArithmeticException here.
		Integer pageCount = (totalCount / itemsPerPage) + (totalCount % itemsPerPage > 0 ? 1 : 0);

		// items for current page
		criteria.setProjection(null);
		this.setSort(criteria, sort, sortOrder);
		criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
		// For example, page 3 at 10 items per page starts at row 20.
		criteria.setFirstResult((page - 1) * itemsPerPage);
		criteria.setMaxResults(itemsPerPage);
		List<Partners> list = criteria.list();

		return new SearchResult<>(list, page, itemsPerPage, pageCount, totalCount, sort, sortOrder);
	}

	/**
	 * HQL over the entity named PARTNERS; the result is null when there are no partners, because
	 * min over no rows is null.
	 */
	@Override
	public Integer getMinWeight() {
		Query query = getCurrentSession().createQuery("select min(weight) from PARTNERS partner");
		return (Integer) query.uniqueResult();
	}

	/**
	 * uniqueResult returns null when no partner has this sender id, and throws when more than one
	 * does.
	 */
	@Override
	public Partners getBySenderId(String senderId) {
		Assert.notNull(senderId, "Sender Id must be not null");

		Criteria criteria = getCurrentSession().createCriteria(clazz);
		criteria.add(Restrictions.eq("senderId", senderId));

		return (Partners) criteria.uniqueResult();
	}

	/**
	 * The same single-match lookup, further limited to the given bik and to type "ACQR".
	 */
	@Override
	public Partners getBySenderIdAndBik(String senderId, String bik) {
		Assert.notNull(senderId, "Sender Id must be not null");
		Assert.notNull(bik, "Bik must be not null");

		Criteria criteria = getCurrentSession().createCriteria(clazz);
		criteria.add(Restrictions.eq("senderId", senderId));
		criteria.add(Restrictions.eq("bik", bik));
		criteria.add(Restrictions.eq("partnerTypes.code", "ACQR"));

		return (Partners) criteria.uniqueResult();
	}

	/**
	 * Partners whose users collection is not empty, sorted by name.
	 */
	@Override
	public List<Partners> findTargetTestingPartners() {

		Criteria criteria = getCurrentSession().createCriteria(clazz);

		criteria.add(Restrictions.isNotEmpty("users"));
		criteria.addOrder(Order.asc("name"));

		return criteria.list();
	}

	/**
	 * Detaches the partner so later changes to it are not flushed. Unlike the inherited version,
	 * it does no null check.
	 */
	@Override
	public void evict(Partners partners)  {
		getCurrentSession().evict(partners);
	}

	@Override
	public List<Partners> findByType(String type) {
		// A null type fails the assertion; otherwise the result is the partners with that type
		// code, sorted by short name.
		Assert.notNull(type);
		Criteria criteria = getCurrentSession().createCriteria(clazz);
		criteria.add(Restrictions.eq("partnerTypes.code", type));
		criteria.addOrder(Order.asc("shortName"));
		return criteria.list();
	}
}
