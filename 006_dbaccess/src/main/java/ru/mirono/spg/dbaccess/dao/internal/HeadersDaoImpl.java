/*
 * Spring repository "headersDao" that gives the Headers entity the generic Hibernate CRUD
 * operations inherited from GenericDao, with nothing added.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.HeadersDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.Headers;

@Repository("headersDao")
public class HeadersDaoImpl extends GenericDao<Headers> implements HeadersDao {

	public HeadersDaoImpl() {
		super(Headers.class);
	}
}
