package ru.mirono.spg.common.model;

/**
 * Замена пустых коллекций на null.
 */
public interface NullEmptyCollections {

	/**
	 * Works in place on the implementing object, since nothing is returned.
	 */
	void setToNullEmptyCollections();

}
