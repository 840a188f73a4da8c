/*
 * Spring repository bean for RpRequestTypes with no methods of its own; all access comes from
 * GenericDao bound to RpRequestTypes.class.
 */
package ru.mirono.spg.dbaccess.dao.report.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.dao.report.RpRequestTypesDao;
import ru.mirono.spg.dbaccess.model.report.RpRequestTypes;

@Repository("rpRequestTypesDao")
public class RpRequestTypesDaoImpl extends GenericDao<RpRequestTypes> implements RpRequestTypesDao {
    public RpRequestTypesDaoImpl() {
        super(RpRequestTypes.class);
    }
}
