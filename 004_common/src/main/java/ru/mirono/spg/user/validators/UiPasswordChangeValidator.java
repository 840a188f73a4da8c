/*
 * Validates a password change form: the old password must be non-blank, the new one must pass
 * PasswordValidator and equal its confirmation, and the confirmation must be non-blank. Errors
 * accumulate in the given Errors with no early return, so several fields can fail at once.
 */
package ru.mirono.spg.user.validators;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import ru.mirono.spg.user.model.ui.UiPasswordChange;

@Component
public class UiPasswordChangeValidator extends ValidatorBase implements Validator {

	@Autowired
	private PasswordValidator passwordValidator;

    @Override
    public boolean supports(Class<?> clazz) {
        return UiPasswordChange.class.equals(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
        UiPasswordChange passwordChange = (UiPasswordChange) target;

        if (!StringUtils.hasText(passwordChange.getOldPassword())) {
			rejectRequiredField(errors, "oldPassword", "passwordChange.validation.field.oldPassword");
		}
        
        if (!StringUtils.hasText(passwordChange.getNewPassword())) {
			rejectRequiredField(errors, "newPassword", "passwordChange.validation.field.newPassword");
		}else{
			// The hasText guard above keeps a null new password away from PasswordValidator, which
			// would throw on it.
			passwordValidator.validate(passwordChange.getNewPassword(), errors, "newPassword");

			// The mismatch is checked only when the new password passed the rules, and it marks
			// both fields, e.g. "Abc123" against an empty confirmation.
			if (!errors.hasFieldErrors("newPassword")) {
				if (!passwordChange.getNewPassword().equals(passwordChange.getNewPasswordCheck())) {
					errors.rejectValue("newPassword", "passwordChange.validation.newPasswordCheck.notEqual");
					errors.rejectValue("newPasswordCheck", "passwordChange.validation.newPasswordCheck.notEqual");
				}
			}
		}
        
        // In that example the confirmation field already holds the mismatch error, so no required
        // message is added; this block must stay after the mismatch check to keep it so.
        if (!StringUtils.hasText(passwordChange.getNewPasswordCheck())) {
        	//не дублировать сообщение, если у поля уже есть ошибка
    		if (!errors.hasFieldErrors("newPasswordCheck")) {
    			rejectRequiredField(errors, "newPasswordCheck", "passwordChange.validation.field.newPasswordCheck");
    		}
		}
    }

}
