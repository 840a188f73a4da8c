/*
 * Checks a UiUser form object field by field and records each problem as a message code on the
 * Spring Errors object instead of throwing. Login, role, first name and last name are required.
 * The password is required only when checkPassword is true, and its content rules are delegated to
 * the injected PasswordValidator. Second name and mail are checked only when they are given. Each
 * field gets at most one error, because the checks for a field run as an if/else chain that stops
 * at the first failure.
 */
package ru.mirono.spg.admin.ui.web.controller.users.validator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import ru.mirono.spg.admin.ui.security.Roles;
import ru.mirono.spg.user.validators.PasswordValidator;
import ru.mirono.spg.admin.ui.web.controller.users.model.UiUser;

public class UiUserValidator implements Validator {

    /**
     * Login length bounds are inclusive: 3 and 144 characters pass, while "ab" fails with
     * user.validation.login.length and the two bounds passed as message arguments.
     */
    private static final int MIN_LOGIN_LENGTH = 3;
    private static final int MAX_LOGIN_LENGTH = 144;
    /**
     * Used with String.matches, so the whole login must consist of Latin letters, digits and
     * underscores; "ab_1" passes and "ab-c" fails.
     */
    private static final String LOGIN_REGEX = "[a-zA-Z0-9_]*";
    private static final int NAME_LENGTH = 200;
    private static final String MAIL_REGEX = "[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.[a-zA-Z]{2,4}";

    @Autowired
    private PasswordValidator passwordValidator;

    /**
     * Defaults to true; only the one-argument constructor can turn the password check off.
     */
    private boolean checkPassword = true;

    public UiUserValidator() {}

    public UiUserValidator(boolean checkPassword) {
        this.checkPassword = checkPassword;
    }

    @Override
    public boolean supports(Class<?> clazz) {
        return UiUser.class.equals(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
        UiUser user = (UiUser) target;
        if (!StringUtils.hasText(user.getLogin())) {
            errors.rejectValue("login", "user.validation.login.required");
        } else {
            if (!(user.getLogin().length() >= MIN_LOGIN_LENGTH && user.getLogin().length() <= MAX_LOGIN_LENGTH)) {
                errors.rejectValue("login", "user.validation.login.length", new Object[] {MIN_LOGIN_LENGTH, MAX_LOGIN_LENGTH }, "");
            } else {
                if (!user.getLogin().matches(LOGIN_REGEX)) {
                    errors.rejectValue("login", "user.validation.login.incorrect");
                }
            }
        }

        if (checkPassword) {
            if (!StringUtils.hasText(user.getPassword())) {
                errors.rejectValue("password", "user.validation.password.required");
            } else {
                // Reached only for a non-blank password, so PasswordValidator never gets an empty
                // value here; it reports onto the same Errors under the "password" field.
                passwordValidator.validate(user.getPassword(), errors, "password");
            }
        }

        if (!StringUtils.hasText(user.getRole())) {
            errors.rejectValue("role", "user.validation.role.required");
        } else {
            try {
                // valueOf is case-sensitive and throws for any name that is not exactly a Roles
                // constant; the exception is caught and turned into a field error.
                Roles.valueOf(user.getRole());
            } catch (Exception e) {
                errors.rejectValue("role", "user.validation.role.incorrect");
            }
        }

        if (!StringUtils.hasText(user.getFirstName())) {
            errors.rejectValue("firstName", "user.validation.firstName.required");
        } else if (user.getFirstName().length() > NAME_LENGTH) {
            errors.rejectValue("firstName", "user.validation.firstName.long", new Object[]{NAME_LENGTH}, "");
        }

        if (!StringUtils.hasText(user.getLastName())) {
            errors.rejectValue("lastName", "user.validation.lastName.required");
        } else if (user.getLastName().length() > NAME_LENGTH) {
            errors.rejectValue("lastName", "user.validation.lastName.long", new Object[]{NAME_LENGTH}, "");
        }

        // The middle name is optional, so a blank value skips the length check entirely.
        if (StringUtils.hasText(user.getSecondName()) && user.getSecondName().length() > NAME_LENGTH) {
                errors.rejectValue("secondName", "user.validation.secondName.long", new Object[]{NAME_LENGTH}, "");
        }

        // An empty mail is accepted; only a non-blank value must match MAIL_REGEX.
        if (StringUtils.hasText(user.getMail())) {
            if (!user.getMail().matches(MAIL_REGEX)) {
                errors.rejectValue("mail", "user.validation.mail.incorrect");
            }
        }
    }
}
