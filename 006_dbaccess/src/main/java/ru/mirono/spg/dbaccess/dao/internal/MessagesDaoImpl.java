/*
 * Spring repository bean "messagesDao" that exposes the inherited generic Hibernate CRUD
 * operations for the Messages entity, and adds nothing else.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.MessagesDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.Messages;

@Repository("messagesDao")
public class MessagesDaoImpl extends GenericDao<Messages> implements MessagesDao {

	public MessagesDaoImpl() {
		super(Messages.class);
	}
}
