/*
 * Pairs one page of rows with the PagingCriteria that describes it. Each paging getter forwards to
 * that criteria object, so callers read page data straight off the result.
 */
package ru.mirono.spg.dbaccess.model;

import java.util.List;

import ru.mirono.spg.dbaccess.datatypes.PagingCriteria;

/**
 * Одна страница результата поиска вместе с параметрами постраничного вывода.
 */
public class SearchResult<T> {

	private final List<T> result;
	private final PagingCriteria pagingCriteria;

	/**
	 * Keeps both references as passed, without copying the list. A null pagingCriteria makes every
	 * delegating getter throw NullPointerException.
	 */
	public SearchResult(List<T> result, PagingCriteria pagingCriteria) {
		this.result = result;
		this.pagingCriteria = pagingCriteria;
	}

	/**
	 * pageCount is not kept: it is derived from totalElements and pageSize the same way.
	 */
	public SearchResult(List<T> result, int page, int pageSize, Integer pageCount, Integer totalElements, String sort,
			String sortOrder) {
		// For example, page 2, pageSize 20 and totalElements 45 become one PagingCriteria, and a
		// pageCount argument of 99 would simply be dropped.
		this(result, new PagingCriteria(page, pageSize, totalElements, sort, sortOrder));
	}

	public List<T> getResult() {
		return result;
	}

	public PagingCriteria getPagingCriteria() {
		return pagingCriteria;
	}

	public int getPage() {
		return pagingCriteria.getPage();
	}

	public int getPageSize() {
		return pagingCriteria.getPageSize();
	}

	public int getPageCount() {
		return pagingCriteria.getPageCount();
	}

	public Integer getTotalElements() {
		return pagingCriteria.getTotalElements();
	}

	public String getSort() {
		return pagingCriteria.getSort();
	}

	public String getSortOrder() {
		return pagingCriteria.getSortOrder();
	}
}
