/*
 * Validates a PaymentMethods form object for Spring MVC and supports only that exact class. The
 * name must contain non-whitespace text and be at most 255 characters, so 256 characters are
 * rejected. Each call adds at most one of the two errors, because the length check runs only when
 * the name has text.
 */
package ru.mirono.spg.admin.ui.web.controller.paymentmethods.validator;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import ru.mirono.spg.user.validators.ValidatorBase;
import ru.mirono.spg.dbaccess.model.PaymentMethods;

@Component
public class UiPaymentMethodValidator extends ValidatorBase implements Validator {

	private static final int NAME_LENGTH = 255;

	@Override
	public boolean supports(Class<?> clazz) {
		return PaymentMethods.class.equals(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		PaymentMethods paymentMethod = (PaymentMethods) target;

		if (!StringUtils.hasText(paymentMethod.getName())) {
			rejectRequiredField(errors, "name",
					"paymentMethod.validation.field.name");
		} else if (paymentMethod.getName().length() > NAME_LENGTH) {
			rejectLongField(errors, "name",
					"paymentMethod.validation.field.name", NAME_LENGTH);
		}

	}

}
