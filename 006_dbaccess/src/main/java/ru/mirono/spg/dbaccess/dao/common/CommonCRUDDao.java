/*
 * Contract for one entity type's basic persistence: save, merge-update, lookup by id, listing all,
 * and deletion by entity or id.
 */
package ru.mirono.spg.dbaccess.dao.common;

import java.io.Serializable;
import java.util.List;

public interface CommonCRUDDao<T> {

	public void save(T entity);

	public T update(T entity);

	public void delete(T entity);

	public T getById(Serializable id);

	public List<T> getAll();

	public void delete(Serializable id);
}
