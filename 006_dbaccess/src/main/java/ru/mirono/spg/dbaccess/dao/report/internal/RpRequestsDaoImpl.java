/*
 * Spring repository bean for RpRequests with no methods of its own; all access comes from
 * GenericDao bound to RpRequests.class.
 */
package ru.mirono.spg.dbaccess.dao.report.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.dao.report.RpRequestsDao;
import ru.mirono.spg.dbaccess.model.report.RpRequests;

@Repository("rpRequestsDao")
public class RpRequestsDaoImpl extends GenericDao<RpRequests> implements RpRequestsDao {
    public RpRequestsDaoImpl() {
        super(RpRequests.class);
    }
}
