/*
 * Spring repository bean for RpRprInterval with no methods of its own; all access comes from
 * GenericDao bound to RpRprInterval.class.
 */
package ru.mirono.spg.dbaccess.dao.report.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.dao.report.RpRprIntervalDao;
import ru.mirono.spg.dbaccess.model.report.RpRprInterval;

@Repository("rpRprIntervalDao")
public class RpRprIntervalDaoImpl extends GenericDao<RpRprInterval> implements RpRprIntervalDao {
    public RpRprIntervalDaoImpl() {
        super(RpRprInterval.class);
    }
}
