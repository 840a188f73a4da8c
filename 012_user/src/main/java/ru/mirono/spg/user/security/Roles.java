/*
 * Role codes that UserService accepts at login.
 */
package ru.mirono.spg.user.security;

public enum Roles {
    ADMIN,
    ACQUIRER
}
