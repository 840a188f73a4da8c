/*
 * Declares an insert-date setter and populateCurrentDate for implementing entities.
 */
package ru.mirono.spg.dbaccess.model;

import java.util.Date;

public interface UpdatableEntity {

	void setInsertDate(Date insertDate);
	
	void populateCurrentDate();

}
