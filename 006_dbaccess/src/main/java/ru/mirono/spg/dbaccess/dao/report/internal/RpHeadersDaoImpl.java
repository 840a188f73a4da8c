/*
 * Spring repository bean for RpHeaders that adds nothing of its own; all data access is inherited
 * from GenericDao bound to RpHeaders.class.
 */
package ru.mirono.spg.dbaccess.dao.report.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.dao.report.RpHeadersDao;
import ru.mirono.spg.dbaccess.model.report.RpHeaders;

@Repository("rpHeadersDao")
public class RpHeadersDaoImpl extends GenericDao<RpHeaders> implements RpHeadersDao {
    public RpHeadersDaoImpl() {
        super(RpHeaders.class);
    }
}
