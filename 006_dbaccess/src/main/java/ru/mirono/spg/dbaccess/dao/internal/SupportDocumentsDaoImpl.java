/*
 * Lists support documents in their display order and computes the order number for the next
 * document to be added; both queries read the orderNumber property.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.SupportDocumentsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.SupportDocuments;

@Repository("supportDocumentsDao")
public class SupportDocumentsDaoImpl extends GenericDao<SupportDocuments> implements SupportDocumentsDao {
    public SupportDocumentsDaoImpl() {
        super(SupportDocuments.class);
    }

    /**
     * Lowest orderNumber comes first, which is the sequence getNextOrder extends.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<SupportDocuments> getAll() {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.addOrder(org.hibernate.criterion.Order.asc("orderNumber"));
        return criteria.list();
    }

    @Override
    public int getNextOrder() {
        Criteria criteria = getCurrentSession().createCriteria(clazz);
        criteria.setProjection(Projections.max("orderNumber"));
        // A max projection over an empty table yields null, so the first document gets 0;
        // otherwise the result is the maximum plus one, e.g. 4 gives 5.
        Integer maxOrder = (Integer) criteria.uniqueResult();
        if (maxOrder == null)
            return 0;
        else
            return maxOrder + 1;
    }
}
