/*
 * Checks a submitted SystemProperties object. Code, name and value must each contain
 * non-whitespace text and stay within their length limits of 255, 255 and 500 characters. Each
 * failure is recorded in Errors through helpers inherited from ValidatorBase, keyed by field name
 * and a message code.
 */
package ru.mirono.spg.admin.ui.web.controller.config.validator;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import ru.mirono.spg.user.validators.ValidatorBase;
import ru.mirono.spg.dbaccess.model.SystemProperties;

/**
 * Валидатор свойств системы
 *
 */
@Component
public class UiSystemPropertyValidator extends ValidatorBase implements Validator {

    private static final int NAME_LENGTH = 255;
    private static final int CODE_LENGTH = 255;
    private static final int VALUE_LENGTH = 500;

    @Override
    public boolean supports(Class<?> clazz) {
        return SystemProperties.class.equals(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
        // The cast expects a SystemProperties, which is what the controller passes; supports() is
        // not checked inside this method.
        SystemProperties systemProperties = (SystemProperties) target;

        // The required check and the length check are exclusive for each field, so a field gets at
        // most one error; for example, a 300-character code gets only the length error.
        if (!StringUtils.hasText(systemProperties.getCode())) {
            rejectRequiredField(errors, "code", "systemProperty.validation.field.code");
        } else if (systemProperties.getCode().length() > CODE_LENGTH) {
            rejectLongField(errors, "code", "systemProperty.validation.field.code", CODE_LENGTH);
        }

        if (!StringUtils.hasText(systemProperties.getName())) {
            rejectRequiredField(errors, "name", "systemProperty.validation.field.name");
        } else if (systemProperties.getName().length() > NAME_LENGTH) {
            rejectLongField(errors, "name", "systemProperty.validation.field.name", NAME_LENGTH);
        }

        if (!StringUtils.hasText(systemProperties.getValue())) {
            rejectRequiredField(errors, "value", "systemProperty.validation.field.value");
        } else if (systemProperties.getValue().length() > VALUE_LENGTH) {
            rejectLongField(errors, "value", "systemProperty.validation.field.value", VALUE_LENGTH);
        }
    }
}
