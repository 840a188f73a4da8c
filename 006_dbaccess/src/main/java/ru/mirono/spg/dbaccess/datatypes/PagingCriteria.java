package ru.mirono.spg.dbaccess.datatypes;

/**
 * Параметры постраничного поиска и его итог: номер страницы (с 1), размер страницы, сортировка и
 * общее число найденных записей.
 */
public class PagingCriteria {

	private int page = 1;
	private int pageSize;
	private int totalElements;
	private String sort;
	private String sortOrder;

	public PagingCriteria() {
	}

	public PagingCriteria(int page, int pageSize, int totalElements, String sort, String sortOrder) {
		this.page = page;
		this.pageSize = pageSize;
		this.totalElements = totalElements;
		this.sort = sort;
		this.sortOrder = sortOrder;
	}

	/**
	 * @return номер первой записи страницы (с 0)
	 */
	public int calculateFirstResult() {
		return (page - 1) * pageSize;
	}

	/**
	 * @return число страниц, последняя может быть неполной; 0 при нулевом размере страницы
	 */
	public int getPageCount() {
		if (pageSize <= 0)
			return 0;
		return totalElements / pageSize + (totalElements % pageSize > 0 ? 1 : 0);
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
