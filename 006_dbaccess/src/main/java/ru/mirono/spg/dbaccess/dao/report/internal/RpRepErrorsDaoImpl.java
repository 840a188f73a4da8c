/*
 * Spring repository bean for RpRepErrors with no methods of its own; it relies entirely on
 * GenericDao bound to RpRepErrors.class.
 */
package ru.mirono.spg.dbaccess.dao.report.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.dao.report.RpRepErrorsDao;
import ru.mirono.spg.dbaccess.model.report.RpRepErrors;

@Repository("rpRepErrorsDao")
public class RpRepErrorsDaoImpl extends GenericDao<RpRepErrors> implements RpRepErrorsDao {
    public RpRepErrorsDaoImpl() {
        super(RpRepErrors.class);
    }
}
