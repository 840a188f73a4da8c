/*
 * Mutable bean used both as a row in a supporting-document list and as an upload form: guid, name
 * and docPath describe a stored document, and documentFile carries an uploaded file; it has only
 * getters and setters and does no checks.
 */
package ru.mirono.spg.user.model.ui;

import org.springframework.web.multipart.MultipartFile;

/**
 * Вспомогательный документ: строка списка и форма загрузки.
 */
public class UiSupportDocument {

	private String guid;
	private String name;
	/**
	 * Имя файла относительно spg.test.phases.documents.url.prefix.
	 */
	private String docPath;
	private MultipartFile documentFile;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDocPath() {
		return docPath;
	}

	public void setDocPath(String docPath) {
		this.docPath = docPath;
	}

	public MultipartFile getDocumentFile() {
		return documentFile;
	}

	public void setDocumentFile(MultipartFile documentFile) {
		this.documentFile = documentFile;
	}
}
