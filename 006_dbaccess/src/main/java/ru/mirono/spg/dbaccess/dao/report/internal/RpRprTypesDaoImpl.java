/*
 * Spring repository bean for RpRprTypes with no methods of its own; all access comes from
 * GenericDao bound to RpRprTypes.class.
 */
package ru.mirono.spg.dbaccess.dao.report.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.dao.report.RpRprTypesDao;
import ru.mirono.spg.dbaccess.model.report.RpRprTypes;

@Repository("rpRprTypesDao")
public class RpRprTypesDaoImpl extends GenericDao<RpRprTypes> implements RpRprTypesDao {
    public RpRprTypesDaoImpl() {
        super(RpRprTypes.class);
    }
}
