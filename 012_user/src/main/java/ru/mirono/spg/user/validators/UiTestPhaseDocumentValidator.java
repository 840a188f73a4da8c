/*
 * Validates a test phase document upload: the name is required, the file is optional, and an
 * attached file over DOC_MAX_FILE_SIZE bytes is rejected.
 */
package ru.mirono.spg.user.validators;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;
import org.springframework.web.multipart.MultipartFile;

import ru.mirono.spg.user.model.ui.UiTestPhaseDocument;

@Component
public class UiTestPhaseDocumentValidator extends ValidatorBase implements Validator {

    public final static int DOC_MAX_FILE_SIZE = 104857600; // 100Mb in bytes

	@Override
    public boolean supports(Class<?> clazz) {
        return UiTestPhaseDocument.class.equals(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
    	UiTestPhaseDocument doc = (UiTestPhaseDocument) target;

        // Uses the same label code as the support document form, so both forms show the same field
        // label.
        if (StringUtils.isEmpty(doc.getName())) {
        	rejectRequiredField(errors, "name", "spg.page.documents.support.name");
		}

        MultipartFile docFile = doc.getDocumentFile();
        // A missing or empty file adds no error; only a non-empty file larger than the limit is
        // rejected, with the literal 100 as the message argument.
        if (docFile != null && !docFile.isEmpty() && docFile.getSize() > DOC_MAX_FILE_SIZE) {
        	errors.rejectValue("documentFile", "spg.page.documents.support.file.too.big", new Object[]{100}, "");
        }
    }

}
