package ru.mirono.spg.dbaccess.datatypes;

/**
 * Условия поиска партнёров: часть наименования, активность (null - любая) и код типа.
 */
public class PartnerSearchCriteria {

	private String name;
	private Boolean active;
	private String type;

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
}
