/*
 * Repository for PartnerTestResults that adds one query to the generic CRUD operations: a lookup
 * by resource id combined with a set of test phase codes.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;
import org.springframework.util.Assert;

import ru.mirono.spg.dbaccess.dao.PartnerTestResultsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.phases.PartnerTestResults;

@Repository("partnerTestResultsDao")
public class PartnerTestResultsDaoImpl extends GenericDao<PartnerTestResults> implements PartnerTestResultsDao {

  public PartnerTestResultsDaoImpl() {
    super(PartnerTestResults.class);
  }

  /**
   * Requires a non-null resourceId and returns that resource's results whose testPhases code is
   * one of the given phases.
   */
  @Override
  public List<PartnerTestResults> searchByPhaseAndResourceId(List<String> phases, String resourceId) {

    Assert.notNull(resourceId, "Resource id must be specified");

    Criteria criteria = getCurrentSession().createCriteria(clazz);

    criteria.add(Restrictions.eq("resourceId", resourceId));
    criteria.add(Restrictions.in("testPhases.code", phases));

    return criteria.list();
  }
}
