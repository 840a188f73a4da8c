package ru.mirono.spg.user.model.ui;

import org.springframework.web.multipart.MultipartFile;

/**
 * Документ этапа тестирования: название этапа и, по желанию, новый файл его описания.
 */
public class UiTestPhaseDocument {

	/**
	 * Код этапа (TEST_PHASES.CODE).
	 */
	private String code;
	private String name;
	private MultipartFile documentFile;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MultipartFile getDocumentFile() {
		return documentFile;
	}

	public void setDocumentFile(MultipartFile documentFile) {
		this.documentFile = documentFile;
	}
}
