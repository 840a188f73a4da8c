/*
 * Adapts a UiUser to Spring Security's UserDetails by delegating the username, password hash,
 * enabled flag and single authority to the wrapped object. Expiry and lock are never checked, so
 * only the active flag can stop a login.
 */
package ru.mirono.spg.user.security;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

import ru.mirono.spg.user.model.ui.UiUser;

/**
 * Пользователь портала для Spring Security. Полномочие одно: ROLE_ и код роли пользователя.
 */
public class User implements UserDetails {

    private static final long serialVersionUID = 1L;

    /**
     * Final and set once in the constructor; getUiUser hands out this same object, so changes made
     * through it show up in every value this class reports.
     */
    private final UiUser uiUser;

    public User(UiUser uiUser) {
        this.uiUser = uiUser;
    }

    public UiUser getUiUser() {
        return uiUser;
    }

    public String getGuid() {
        return uiUser.getGuid();
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // One authority built from the role code, e.g. role ADMIN gives ROLE_ADMIN, matching
        // Spring Security's ROLE_ prefix for role checks; a null role yields ROLE_null.
        return Collections.singletonList(new SimpleGrantedAuthority("ROLE_" + uiUser.getRole()));
    }

    @Override
    public String getPassword() {
        return uiUser.getPassword();
    }

    @Override
    public String getUsername() {
        return uiUser.getLogin();
    }

    @Override
    public boolean isAccountNonExpired() {
        // This and the next two checks always pass, so account expiry, locking and credential
        // expiry play no part in login.
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    /**
     * Заблокированный пользователь (USERS.ACTIVE = 0) не входит: DisabledException.
     */
    @Override
    public boolean isEnabled() {
        return uiUser.isActive();
    }
}
