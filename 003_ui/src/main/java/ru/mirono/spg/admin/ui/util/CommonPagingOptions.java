package ru.mirono.spg.admin.ui.util;

import java.util.List;
import java.util.Map;

/**
 * Допустимые размеры страницы для каждого списка; первый размер списка используется по умолчанию.
 */
public class CommonPagingOptions {

    private static final String PARTNERS_PAGE_OPTIONS = "partnersPageOptions";

    /**
     * Идентификатор списка (pagingConfigId) -> размеры страницы
     */
    private Map<String, List<Integer>> pageOptions;

    public void setPageOptions(Map<String, List<Integer>> pageOptions) {
        this.pageOptions = pageOptions;
    }

    public List<Integer> getUnifiedListValue(String pagingConfigId) {
        return pageOptions.get(pagingConfigId);
    }

    public List<Integer> getPartnersListPageOptions() {
        return getUnifiedListValue(PARTNERS_PAGE_OPTIONS);
    }
}
