package ru.mirono.spg.dbaccess.model;

/**
 * Интерфейс доступа к GUID.
 * 
 * 
 */
public interface GuidEntity {

	/**
	 * Проверяет поле GUID на наличие значения, если оно пустое
	 * вызывается {@link #setGuid(String) setGuid} c предварительно сгенерированным
	 * GUID-ом.
	 */
	public void assignGuid();

	/**
	 * Присваивает значение идентификатора сущности.
	 * 
	 * @param guid указанный идентификатор
	 */
	public void setGuid(String guid);

	/**
	 * @return значение идентификатора сущности.
	 */
	public String getGuid();


}
