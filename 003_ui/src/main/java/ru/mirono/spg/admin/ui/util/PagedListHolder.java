/*
 * Carries one page of results together with the numbers a pager needs, for use as a plain bean. It
 * computes nothing itself, so whoever fills it must keep page, pageSize, pageCount, totalElements
 * and pageList consistent. For example, 45 elements at page size 20 fit in 3 pages, and the last
 * page holds 5 entries.
 */
package ru.mirono.spg.admin.ui.util;

import java.io.Serializable;
import java.util.List;

/**
 * Одна страница списка вместе с параметрами постраничного вывода.
 */
public class PagedListHolder<T> implements Serializable {

    /**
     * The holder is Serializable, but serialization succeeds only if pageList and its T elements
     * are serializable too.
     */
    private static final long serialVersionUID = 1L;

    private List<T> pageList;
    private int page;
    private int pageSize;
    private int pageCount;
    private int totalElements;
    /**
     * sort and sortOrder are free-form strings carried back unchanged; nothing here checks them
     * against known columns or directions.
     */
    private String sort;
    private String sortOrder;

    /**
     * This leaves pageList null and every count at 0, so set the list before anything iterates it.
     */
    public PagedListHolder() {
    }

    /**
     * The arguments are stored as given; the caller's list reference is kept, not copied, so later
     * changes to that list show through getPageList.
     */
    public PagedListHolder(List<T> pageList, int page, int pageSize, int pageCount, int totalElements,
                           String sort, String sortOrder) {
        this.pageList = pageList;
        this.page = page;
        this.pageSize = pageSize;
        this.pageCount = pageCount;
        this.totalElements = totalElements;
        this.sort = sort;
        this.sortOrder = sortOrder;
    }

    public List<T> getPageList() {
        return pageList;
    }

    public void setPageList(List<T> pageList) {
        this.pageList = pageList;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public void setTotalElements(int totalElements) {
        this.totalElements = totalElements;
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
