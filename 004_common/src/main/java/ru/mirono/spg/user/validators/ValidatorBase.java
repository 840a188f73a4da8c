/*
 * Base for the validators: it turns label codes into localized text through the injected
 * MessageSource and records field errors under shared codes, whose arguments carry the field label
 * and, for length checks, the limit.
 */
package ru.mirono.spg.user.validators;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.validation.Errors;

public class ValidatorBase {

	@Autowired
	private MessageSource messages;
	
	protected String getMessage(String msg){
    	// Uses the current thread's locale from LocaleContextHolder; with no default message
    	// given, an unknown code makes MessageSource throw NoSuchMessageException.
    	return messages.getMessage(msg, null, LocaleContextHolder.getLocale());
    }
	
	protected void rejectRequiredField(Errors errors, String field, String code) {
		// The resolved label is the only argument of the shared required-field code, and the
		// default message is empty.
		errors.rejectValue(field, "validation.field.required", new Object[]{getMessage(code)}, "");
	}

	/**
	 * Without a label code the field name itself is shown as the label.
	 */
	protected void rejectRequiredField(Errors errors, String field) {
		rejectRequiredFieldNoMessageResolve(errors, field, field);
	}

	protected void rejectRequiredFieldNoMessageResolve(Errors errors, String field, String code) {
		// Passes the code through unresolved, so it is shown exactly as written.
		errors.rejectValue(field, "validation.field.required", new Object[]{code}, "");
	}
	
	protected void rejectLongField(Errors errors, String field, String code, int length) {
		errors.rejectValue(field, "validation.field.tooLong",
		                   new Object[]{getMessage(code), length}, "");
	}
	
	protected void rejectInvalidFieldLength(Errors errors, String field, String code, int length) {
		errors.rejectValue(field, "validation.field.invalidLength",
                new Object[]{getMessage(code), length}, "");
	}
	
	protected void rejectWrongFormat(Errors errors, String field, String code) {
		errors.rejectValue(field, "validation.field.invalidFormat", new Object[]{getMessage(code)}, "");
	}
	
}
