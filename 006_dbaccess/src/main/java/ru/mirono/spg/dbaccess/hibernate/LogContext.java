package ru.mirono.spg.dbaccess.hibernate;

import org.hibernate.type.Type;

/**
 * Сведения об одном изменении сущности для журнала: кто (GUID пользователя), в рамках какого
 * действия (код USER_ACTIONS), какая сущность и её состояния до и после. При вставке предыдущего
 * состояния нет, при удалении нет текущего. Типы свойств Hibernate журналу не нужны.
 */
public class LogContext {

	private final String user;
	private final String operation;
	private final String id;
	private final LoggingBean entity;
	private final Object[] currentState;
	private final Object[] previousState;
	private final String[] propertyNames;

	public LogContext(String user, String operation, String id, LoggingBean entity, Object[] currentState,
			Object[] previousState, String[] propertyNames, Type[] types) {
		this.user = user;
		this.operation = operation;
		this.id = id;
		this.entity = entity;
		this.currentState = currentState;
		this.previousState = previousState;
		this.propertyNames = propertyNames;
	}

	/**
	 * Вставка и изменение: нужны сущность, имена свойств и текущее состояние той же длины; если
	 * предыдущее состояние есть (изменение), оно тоже той же длины.
	 */
	public boolean validateForUpdateOrInsert() {
		return entity != null && propertyNames != null && currentState != null
				&& currentState.length == propertyNames.length
				&& (previousState == null || previousState.length == propertyNames.length);
	}

	/**
	 * Удаление: нужны сущность, имена свойств и предыдущее состояние той же длины.
	 */
	public boolean validateForDelete() {
		return entity != null && propertyNames != null && previousState != null
				&& previousState.length == propertyNames.length;
	}

	public String getUser() {
		return user;
	}

	public String getOperation() {
		return operation;
	}

	public String getId() {
		return id;
	}

	public LoggingBean getEntity() {
		return entity;
	}

	public Object[] getCurrentState() {
		return currentState;
	}

	public Object[] getPreviousState() {
		return previousState;
	}

	public String[] getPropertyNames() {
		return propertyNames;
	}
}
