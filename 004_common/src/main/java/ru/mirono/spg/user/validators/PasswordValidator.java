/*
 * Rejects a password under the caller-chosen field unless it has six or more characters, a digit,
 * a lowercase and an uppercase letter; a null password throws.
 */
package ru.mirono.spg.user.validators;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class PasswordValidator {
	
	public void validate(String password, Errors errors, String field) {
		if (password.length() < 6) {
    		errors.rejectValue(field,"error.password.length");
    	} else {
    		// Each matches() covers the whole string, so one character from each class anywhere is
    		// enough; this runs only when the length check passed.
    		if (!password.matches("^.*[0-9].*$") ||
    			!password.matches("^.*[a-z].*$") ||
    			!password.matches("^.*[A-Z].*$")) {
    			errors.rejectValue(field,"error.password.pattern");
    		}	
    	}
	}

}
