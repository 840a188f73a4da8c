package ru.mirono.spg.admin.ui.security;

/**
 * Roles that we have
 */
public enum Roles {

    /**
     * ADMIN's roles
     */
    ADMIN,

    /**
     * OPERATOR's roles
     */
    OPERATOR;
}
