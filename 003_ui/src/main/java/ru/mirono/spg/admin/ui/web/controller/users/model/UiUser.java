/*
 * User model for the admin UI and the object that SecurityUser wraps. Its only logic maps the
 * active flag to and from a status code: getStatus derives ACTV or BLCK each time, and setStatus
 * turns active on only for the exact text ACTV. All other fields are plain read/write pairs.
 */
package ru.mirono.spg.admin.ui.web.controller.users.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.mirono.spg.admin.ui.security.Statuses;
import ru.mirono.spg.admin.ui.web.controller.reports.model.UiReport;

/**
 * Пользователь в веб интерфейсе (отображается Dozer'ом из {@link ru.mirono.spg.dbaccess.model.Users}).
 * Статус ACTV/BLCK - другое представление признака active.
 */
public class UiUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String guid;
    private String login;
    /**
     * SecurityUser returns this value unchanged as the password for authentication.
     */
    private String password;
    private String firstName;
    private String lastName;
    private String secondName;
    private String mail;
    /**
     * SecurityUser uses this string as the user's single authority.
     */
    private String role;
    /**
     * This is a primitive, so a new UiUser is blocked (getStatus gives BLCK) until active is set
     * or the status ACTV is given.
     */
    private boolean active;
    /**
     * The list starts empty, so SecurityUser can iterate it on a fresh instance; setReports swaps
     * the reference that SecurityUser reads through.
     */
    private List<UiReport> reports = new ArrayList<UiReport>();

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getStatus() {
        // There is no status field; the value is recomputed from active on every call.
        return active ? Statuses.ACTV.name() : Statuses.BLCK.name();
    }

    public void setStatus(String status) {
        // The match is exact and case-sensitive: "ACTV" gives true, while "actv", "BLCK", any
        // other text or null all give false.
        this.active = Statuses.ACTV.name().equals(status);
    }

    public List<UiReport> getReports() {
        return reports;
    }

    public void setReports(List<UiReport> reports) {
        this.reports = reports;
    }
}
