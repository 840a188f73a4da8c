package ru.mirono.spg.admin.ui.security;

/**
 * A compile-time constant, so it can be used in annotation attributes.
 */
public interface SecurityRoles {
    /**
     * Role for ADMIN of application
     */
    String ADMIN = "ADMIN";
}
