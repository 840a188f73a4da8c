/*
 * Registers a Spring repository bean named requestsDao for Requests entities; every operation
 * comes from GenericDao, which gets the entity class in the constructor.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.RequestsDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.Requests;

@Repository("requestsDao")
public class RequestsDaoImpl extends GenericDao<Requests> implements RequestsDao {

    public RequestsDaoImpl() {
        super(Requests.class);
    }
}
