package ru.mirono.spg.admin.ui.security;

/**
 * Statuses that we know for each entity
 */
public enum Statuses {

    /**
     * Entity is active
     */
    ACTV,

    /**
     * Entity is blocked
     */
    BLCK;
}
