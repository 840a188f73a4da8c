/*
 * Contract for entities that expose a string code through getCode.
 */
package ru.mirono.spg.dbaccess.model;

public interface CodedEntity {

	public String getCode();
}
