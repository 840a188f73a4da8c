package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Бюджетный индекс платежа; на него ссылаются транзакции и информация о платеже.
 */
@Entity(name = "BUDGET_INDEXES")
public class BudgetIndexes extends CommonGuidEntity implements Serializable {

	private String guid;

	@Override
	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 36)
	public String getGuid() {
		return this.guid;
	}

	@Override
	public void setGuid(String guid) {
		this.guid = guid;
	}
}
