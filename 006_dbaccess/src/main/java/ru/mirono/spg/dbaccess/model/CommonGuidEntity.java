/*
 * Supplies assignGuid: when getGuid is null, empty or whitespace, it sets a random UUID string.
 */
package ru.mirono.spg.dbaccess.model;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Базовый класс для сущностей, содержащих GUID.
 * 
 */
public abstract class CommonGuidEntity implements GuidEntity {

	@Override
	public void assignGuid() {
		if(StringUtils.isBlank(getGuid()))
			setGuid(UUID.randomUUID().toString());
	}
}
