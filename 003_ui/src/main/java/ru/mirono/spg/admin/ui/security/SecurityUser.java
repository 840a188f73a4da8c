/*
 * Adapts a UiUser to Spring Security's UserDetails by reading every answer through the one wrapped
 * object, so any later change to that same object is seen here. Expiry, locking and credential age
 * are not modelled: those three checks always return true, and isEnabled is the only status gate.
 * Each report lookup filters the user's list again on every call, and nothing is cached.
 */
package ru.mirono.spg.admin.ui.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

import ru.mirono.spg.admin.ui.web.controller.reports.model.UiReport;
import ru.mirono.spg.admin.ui.web.controller.users.model.UiUser;

/**
 * Вошедший в систему пользователь: полномочие - код его роли, заблокированный пользователь
 * (active = false) отключен. Отчеты пользователя берутся на момент входа.
 */
public class SecurityUser implements UserDetails {

    private static final long serialVersionUID = 1L;

    /**
     * This is the only state; login, password, role, active flag and reports are all read from it
     * on demand.
     */
    private final UiUser user;

    public SecurityUser(UiUser user) {
        this.user = user;
    }

    public String getGuid() {
        return user.getGuid();
    }

    /**
     * Активные отчеты пользователя
     */
    public List<UiReport> getActiveUserReports() {
        // A new list is built on each call, so callers may change it without touching the user's
        // own list. An empty report list gives an empty result.
        List<UiReport> result = new ArrayList<UiReport>();
        for (UiReport report : user.getReports()) {
            if (report.isIsActive()) {
                result.add(report);
            }
        }
        return result;
    }

    /**
     * Активный отчет пользователя с данным GUID или null
     */
    public UiReport getReport(String reportGuid) {
        // Only active reports are searched, so the guid of an inactive report returns null just
        // like an unknown guid. A null reportGuid matches nothing.
        for (UiReport report : getActiveUserReports()) {
            if (report.getGuid().equals(reportGuid)) {
                return report;
            }
        }
        return null;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // There is exactly one authority, the role string used as given with no prefix added, so
        // access rules must name the role code as stored.
        return Collections.singletonList(new SimpleGrantedAuthority(user.getRole()));
    }

    @Override
    public String getPassword() {
        return user.getPassword();
    }

    @Override
    public String getUsername() {
        return user.getLogin();
    }

    @Override
    public boolean isAccountNonExpired() {
        // These three checks always pass, so only isEnabled can refuse an account.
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

    @Override
    public boolean isEnabled() {
        return user.isActive();
    }
}
