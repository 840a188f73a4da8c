package ru.mirono.spg.admin.ui.exception;

import org.springframework.security.core.AuthenticationException;

/**
 * Unchecked exception thrown when an authentication provider is missing
 */
public class ProviderMissedException extends AuthenticationException {

    /**
     * Extends AuthenticationException, so Spring Security treats it as a failed authentication.
     */
    public ProviderMissedException(String msg) {
        super(msg);
    }

    public ProviderMissedException(String msg, Throwable t) {
        super(msg, t);
    }
}
