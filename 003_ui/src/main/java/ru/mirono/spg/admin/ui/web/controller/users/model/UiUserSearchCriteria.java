/*
 * Filter and paging state for the user list: six text filters, an optional activity filter, and
 * the page, size and sort settings. Every field can be null, meaning unset. This class neither
 * trims, validates nor defaults any of them, so the code that reads the criteria decides how
 * blanks and nulls are handled.
 */
package ru.mirono.spg.admin.ui.web.controller.users.model;

import java.io.Serializable;

/**
 * Критерии поиска пользователей и параметры постраничного вывода (хранятся в сессии).
 */
public class UiUserSearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The text filters are kept exactly as typed. With no trimming or case change here, an empty
     * string and null stay different values.
     */
    private String login;
    private String firstName;
    private String lastName;
    private String secondName;
    private String mail;
    private String role;
    /**
     * A Boolean has three states: null for no activity filter, or true or false for one state.
     */
    private Boolean active;

    /**
     * page and pageSize are Integer, so they stay null until chosen. sort and sortOrder are free
     * text that is not checked against column names or directions.
     */
    private Integer page;
    private Integer pageSize;
    private String sort;
    private String sortOrder;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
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

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
