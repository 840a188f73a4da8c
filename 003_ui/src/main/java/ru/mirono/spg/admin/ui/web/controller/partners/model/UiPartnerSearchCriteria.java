/*
 * Holds the partner list's filter values together with its paging and sorting state. Every field
 * is a wrapper type or a string, so null can stand for "not set". Nothing here trims, validates or
 * supplies defaults.
 */
package ru.mirono.spg.admin.ui.web.controller.partners.model;

import java.io.Serializable;

/**
 * Критерии поиска партнеров и параметры постраничного вывода (хранятся в сессии).
 */
public class UiPartnerSearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * A Boolean has three states, null, true and false; a primitive would force false whenever the
     * filter is unset.
     */
    private Boolean active;
    private String type;
    /**
     * page and pageSize stay null until set, and this class never falls back to a default size.
     */
    private Integer page;
    private Integer pageSize;
    private String sort;
    private String sortOrder;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
