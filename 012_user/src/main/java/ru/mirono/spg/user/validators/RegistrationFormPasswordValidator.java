/*
 * Rejects the "password" field unless the value has at least eight characters, a digit, an
 * uppercase letter and one of !@#$%^&*-; a null value throws.
 */
package ru.mirono.spg.user.validators;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class RegistrationFormPasswordValidator {
	
	public void validate(String password, Errors errors) {
		if (password.length() < 8) {
    		errors.rejectValue("password","error.registration.password.length");
    	}else {
    		if (!password.matches("^.*[0-9].*$") ||
    			!password.matches("^.*[!@#$%^&*-].*$") ||
    			!password.matches("^.*[A-Z].*$")) {
    			errors.rejectValue("password","error.19001");
    		}	
    	}
	}

}
