/*
 * Validates a support document upload: the name must be non-empty, and a non-empty file must be
 * attached that is no larger than DOC_MAX_FILE_SIZE bytes.
 */
package ru.mirono.spg.user.validators;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;
import org.springframework.web.multipart.MultipartFile;

import ru.mirono.spg.user.model.ui.UiSupportDocument;

@Component
public class UiSupportDocumentValidator extends ValidatorBase implements Validator {

    public final static int DOC_MAX_FILE_SIZE = 104857600; // 100Mb in bytes
    
    
	@Override
    public boolean supports(Class<?> clazz) {
        return UiSupportDocument.class.equals(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
    	UiSupportDocument doc = (UiSupportDocument) target;

        // The commons-lang isEmpty rejects only null and "", so a name made of spaces passes.
        if (StringUtils.isEmpty(doc.getName())) {
        	rejectRequiredField(errors, "name", "spg.page.documents.support.name");
		}

        MultipartFile docFile = doc.getDocumentFile();
        if (docFile == null || docFile.isEmpty()) {
        	rejectRequiredField(errors, "documentFile", "spg.page.documents.support.file");
        } else if (docFile.getSize() > DOC_MAX_FILE_SIZE) {
        	// A file of exactly DOC_MAX_FILE_SIZE bytes passes; the message argument 100 is a
        	// literal, so changing the constant does not change it.
        	errors.rejectValue("documentFile", "spg.page.documents.support.file.too.big", new Object[]{100}, "");
        }
    }
    
}
