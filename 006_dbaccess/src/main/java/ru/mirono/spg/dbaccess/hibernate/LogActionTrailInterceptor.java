/*
 * Feeds the audit trail from Hibernate session events. Save, dirty flush and delete each build a
 * LogContext for LoggingBean entities and pass it to the writer, which buffers it per thread. When
 * the transaction ends, the buffer is either discarded on rollback or persisted by the writer. The
 * writer must be injected through setLogActionWriter before any entity event is logged.
 */
package ru.mirono.spg.dbaccess.hibernate;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.hibernate.EmptyInterceptor;
import org.hibernate.Transaction;
import org.hibernate.type.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.mirono.spg.common.util.UserUtils;

/**
 * Hibernate interceptor that hands inserts, updates and deletes of LoggingBean entities to the
 * writer. It then stores them once the transaction commits.
 */
public class LogActionTrailInterceptor extends EmptyInterceptor {

    private static final Logger log = LoggerFactory.getLogger(LogActionTrailInterceptor.class);

    /**
     * Set through setLogActionWriter; the event handlers call it whenever logging applies, so it
     * must be set by then.
     */
    private LogActionWriter logActionWriter;

    @Override
    public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState,
            String[] propertyNames, Type[] types) {
        // Only LoggingBean entities are logged, and only while a current user and operation are
        // both known. The id is converted with toString, so it must be non-null here.
        if (LoggingBean.class.isInstance(entity) && canLogActions()) {
            logActionWriter.onUpdate(new LogContext(UserUtils.getCurrentUser(), UserUtils.getCurrentOperation(), id
                    .toString(), (LoggingBean) entity, currentState, previousState, propertyNames, types));
        }
        // Returning false tells Hibernate that the interceptor did not modify the entity state.
        return false;
    }

    @Override
    public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        if (LoggingBean.class.isInstance(entity) && canLogActions()) {
            logActionWriter.onDelete(new LogContext(UserUtils.getCurrentUser(), UserUtils.getCurrentOperation(), id
                    .toString(), (LoggingBean) entity, null, state, propertyNames, types));
        }
    }

    @Override
    public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {

        if (LoggingBean.class.isInstance(entity) && canLogActions()) {
            logActionWriter.onInsert(new LogContext(UserUtils.getCurrentUser(), UserUtils.getCurrentOperation(), id
                    .toString(), (LoggingBean) entity, state, null, propertyNames, types));
        }
        return false;
    }

    @Override
    public void afterTransactionCompletion(Transaction tx) {
        if(logActionWriter != null){
            // A rolled-back transaction drops its buffered entries: only committed changes are logged.
            if (tx != null && !tx.wasCommitted()) {
                logActionWriter.clear();
                return;
            }
            // A failed audit write is logged and its buffer dropped rather than rethrown, so the
            // error does not reach the code completing the transaction.
            try {
                logActionWriter.flush();
            } catch (Exception e) {
                log.error("Could not store logs due to ", e);
                logActionWriter.clear();
            }
        }
    }

    private boolean canLogActions() {
        // Both values must be non-empty; a missing user or a missing operation turns logging off
        // for that event.
        if (StringUtils.isEmpty(UserUtils.getCurrentOperation()) || StringUtils.isEmpty(UserUtils.getCurrentUser())) {
            return false;
        }
        return true;

    }

    public void setLogActionWriter(LogActionWriter logActionWriter) {
        this.logActionWriter = logActionWriter;
    }
}
