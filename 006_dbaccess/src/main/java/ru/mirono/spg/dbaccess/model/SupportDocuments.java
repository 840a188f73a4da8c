/*
 * Maps a document entry with a name, a file path and a position number to a JPA entity that uses
 * property access.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Документы на исполнение
 * 
 *
 */
@Entity(name = "SUPPORT_DOCUMENTS")
public class SupportDocuments extends CommonGuidEntity implements Serializable {

	private String guid;
	private String name;
	private String docPath;
	/**
	 * Being a primitive int, this field gives a document built with the no-argument constructor
	 * position 0 rather than null, so the NOT NULL column always gets a value. The declared
	 * five-digit precision allows values up to 99999.
	 */
	private int orderNumber;

	public SupportDocuments() {
	}

	public SupportDocuments(String guid, String name, String docPath, int orderNumber) {
		this.guid = guid;
		this.name = name;
		this.docPath = docPath;
		this.orderNumber = orderNumber;
	}

	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 36)
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Column(name = "NAME", nullable = false, length = 500)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "DOC_PATH", nullable = false, length = 500)
	public String getDocPath() {
		return docPath;
	}

	public void setDocPath(String docPath) {
		this.docPath = docPath;
	}

	@Column(name = "ORDER_NUMBER", nullable = false, precision = 5, scale = 0)
	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

}
