/*
 * Turns entity change events into UserLogs records, with one UserLogParams row per logged
 * property, and writes them through a separate audit session factory. Insert, update and delete
 * records wait in a per-thread set until flush saves them in one audit transaction; clear drops
 * them unsaved. Simple action records use a second per-thread set that logSimpleOperation fills,
 * writes at once and empties. Buffers are removed after use so a reused thread does not carry them
 * into later work.
 */
package ru.mirono.spg.dbaccess.hibernate;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.mirono.spg.dbaccess.model.CodedEntity;
import ru.mirono.spg.dbaccess.model.UserActions;
import ru.mirono.spg.dbaccess.model.UserLogParams;
import ru.mirono.spg.dbaccess.model.UserLogs;
import ru.mirono.spg.dbaccess.model.Users;

public class LogActionWriter {
    private static final Logger log = LoggerFactory.getLogger(LogActionWriter.class);
    
    /**
     * Factory for audit sessions, set through setAuditSessionFactory before any flush.
     */
    private SessionFactory auditSessionFactory;
    
    /**
     * Pending change records of the current thread, created lazily by getInserts and removed by
     * clear.
     */
    ThreadLocal<Set<UserLogs>> inserts = new ThreadLocal<Set<UserLogs>>();

    /**
     * Pending simple action records of the current thread; logSimpleOperation removes them before
     * it returns.
     */
    ThreadLocal<Set<UserLogs>> simpleActions = new ThreadLocal<Set<UserLogs>>();

    public void onInsert(LogContext context) {
        if (!context.validateForUpdateOrInsert()) {
            log.debug("Log context is not passed validation for insert");
            return;
        }
        LoggingBean entity = context.getEntity();
        UserLogs userLogs = createUserLog(context);
        for (int i = 0; i < context.getPropertyNames().length; i++) {
            Object newValue = context.getCurrentState()[i];
            // The entity's logging map decides which properties are audited and under which
            // parameter name; properties missing from it are skipped.
            String paramName = entity.getLoggingPropertiesMap().get(context.getPropertyNames()[i].toString());
            if (paramName == null) {
                // field is not configured to be logged
                continue;
            }
            UserLogParams param = new UserLogParams();
            param.assignGuid();
            param.setEntityId(context.getId());
            param.setEntityName(entity.getEntityName());
            param.setParamName(paramName);
            // A null value leaves newValue unset, and an associated CodedEntity is recorded by its
            // code rather than by its toString.
            if (newValue != null) {
                if (CodedEntity.class.isInstance(newValue)) {
                    newValue = ((CodedEntity) newValue).getCode();
                }
                param.setNewValue(newValue.toString());
            }
            userLogs.addLogParam(param);
        }
        // The record is buffered even with no parameters, for example when no property appears in
        // the logging map.
        getInserts().add(userLogs);
    }

    public void onUpdate(LogContext context) {
        if (!context.validateForUpdateOrInsert()) {
            log.debug("Log context is not passed validation for update");
            return;
        }
        LoggingBean entity = context.getEntity();
        UserLogs userLogs = createUserLog(context);
        for (int i = 0; i < context.getPropertyNames().length; i++) {
            Object newValue = context.getCurrentState()[i];
            // Coded entities are reduced to their codes before comparing, so two instances with
            // the same code count as unchanged.
            if (CodedEntity.class.isInstance(newValue)) {
                newValue = ((CodedEntity) newValue).getCode();
            }
            Object oldValue = context.getPreviousState()[i];
            if (CodedEntity.class.isInstance(oldValue)) {
                oldValue = ((CodedEntity) oldValue).getCode();
            }
            String paramName = entity.getLoggingPropertiesMap().get(context.getPropertyNames()[i].toString());
            // Only changed, non-null new values are logged: a change to null produces no
            // parameter, and an unchanged value such as 5 to 5 is skipped.
            if (newValue != null && !newValue.equals(oldValue) && paramName != null) {
                UserLogParams param = new UserLogParams();
                param.assignGuid();
                param.setEntityId(context.getId());
                param.setEntityName(entity.getEntityName());
                param.setParamName(paramName);
                if (newValue != null) {
                    param.setNewValue(newValue.toString());
                }
                if (oldValue != null) {
                    param.setOldValue(oldValue.toString());
                }
                userLogs.addLogParam(param);
            }
        }
        getInserts().add(userLogs);
    }

    /**
     * Builds the record header shared by all three event kinds: a new guid, the current date, and
     * action and user references made from the context's operation and user values.
     */
    private UserLogs createUserLog(LogContext context) {
        UserLogs userLogs = new UserLogs();
        userLogs.assignGuid();
        userLogs.populateCurrentDate();
        userLogs.setUserActions(new UserActions(context.getOperation()));
        userLogs.setUsers(new Users(context.getUser()));
        return userLogs;
    }

    public void onDelete(LogContext context) {
        if (!context.validateForDelete()) {
            log.debug("Log context is not passed validation for delete");
            return;
        }
        LoggingBean entity = context.getEntity();
        UserLogs userLogs = createUserLog(context);
        for (int i = 0; i < context.getPropertyNames().length; i++) {
            Object oldValue = context.getPreviousState()[i];
            if (CodedEntity.class.isInstance(oldValue)) {
                oldValue = ((CodedEntity) oldValue).getCode();
            }
            String paramName = entity.getLoggingPropertiesMap().get(context.getPropertyNames()[i].toString());
            // A delete records only old values; null values and properties outside the logging map
            // are left out.
            if (oldValue != null && paramName != null) {

                UserLogParams param = new UserLogParams();
                param.assignGuid();
                param.setEntityId(context.getId());
                param.setEntityName(entity.getEntityName());
                param.setParamName(paramName);
                param.setOldValue(oldValue.toString());
                userLogs.addLogParam(param);
            }
        }
        getInserts().add(userLogs);

    }

    /**
     * Opens its own session and transaction on the audit factory. The audit rows are therefore
     * written independently of the business transaction that produced them. A failed write is
     * rolled back and the session is always closed.
     */
    public void flush() {
        Session session = auditSessionFactory.openSession();
        try {
            session.beginTransaction();
            persists(session);
            session.getTransaction().commit();
        } catch (RuntimeException e) {
            if (session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            throw e;
        } finally {
            session.close();
        }
        // The buffer is cleared only after a successful commit. On failure the exception
        // propagates with the records still buffered, and the interceptor then clears them.
        clear();
    }

    private void persists(Session session) {
        for (UserLogs insert : getInserts()) {
            session.save(insert);
        }
    }

    /**
     * Writes one action record at once in its own audit transaction. Any failure, including an
     * Error, is only logged, and the simple buffer is emptied either way.
     */
    public void logSimpleOperation(String userGuid, String actionCode) {
        try {
            UserLogs simpleLog = new UserLogs();
            simpleLog.populateCurrentDate();
            simpleLog.assignGuid();
            simpleLog.setUserActions(new UserActions(actionCode));
            simpleLog.setUsers(new Users(userGuid));
            getSimpleActions().add(simpleLog);
            flushSimples();
        } catch (Throwable th) {
            log.error("Could not store simple action", th);
        } finally {
            clearSimples();
        }
    }

    /**
     * Saves the current thread's simple records in one audit transaction and rolls back and
     * rethrows on a runtime failure; it leaves the buffer for the caller to clear.
     */
    public void flushSimples() {
        Session session = auditSessionFactory.openSession();
        try {
            session.beginTransaction();
            persistsSimples(session);
            session.getTransaction().commit();
        } catch (RuntimeException e) {
            if (session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            throw e;
        } finally {
            session.close();
        }
    }

    private void persistsSimples(Session session) {
        // Reads the ThreadLocal directly rather than through getSimpleActions, so the set must
        // already exist; logSimpleOperation adds to it first.
        for (UserLogs insert : simpleActions.get()) {
            session.save(insert);
        }
    }

    public void setAuditSessionFactory(SessionFactory auditSessionFactory) {
        this.auditSessionFactory = auditSessionFactory;
    }

    public void clear(){
        inserts.remove();
    }
    
    public void clearSimples(){
        simpleActions.remove();
    }
    
    /**
     * Creates the current thread's set lazily, so callers never get null.
     */
    Set<UserLogs> getInserts(){
        if(inserts.get() == null){
            inserts.set(new HashSet<UserLogs>());
        }
        return inserts.get();
    }
    
    Set<UserLogs> getSimpleActions(){
        if(simpleActions.get() == null){
            simpleActions.set(new HashSet<UserLogs>());
        }
        return simpleActions.get();
    }
}
