/*
 * Hibernate implementation of TestPhasesDao whose one query returns the phases that have no
 * testPhases reference set.
 */
package ru.mirono.spg.dbaccess.dao.testphases.internal;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.dao.testphases.TestPhasesDao;
import ru.mirono.spg.dbaccess.model.phases.TestPhases;

@Repository("testPhasesDao")
public class TestPhasesDaoImpl extends GenericDao<TestPhases> implements TestPhasesDao {
    public TestPhasesDaoImpl() {
        super(TestPhases.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<TestPhases> getAllRoot() {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        // A phase is treated as root when its testPhases association is null; any phase that
        // references another phase is left out.
        criteria.add(Restrictions.isNull("testPhases"));
        return criteria.list();
    }
}
