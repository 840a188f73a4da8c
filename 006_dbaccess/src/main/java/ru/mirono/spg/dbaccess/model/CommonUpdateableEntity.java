package ru.mirono.spg.dbaccess.model;

import java.util.Date;

/**
 * Базовый класс для сущностей, содержащих GUID и дату вставки.
 * 
 */
public abstract class CommonUpdateableEntity extends CommonGuidEntity implements UpdatableEntity {

	/* (non-Javadoc)
	 * @see ru.mirono.spg.dbaccess.model.UpdatableEntity#populateCurrentDate()
	 */
	@Override
	public void populateCurrentDate() {
		// Each call overwrites any earlier insert date, so call it once before the insert.
		setInsertDate(new Date());
	}

}
