package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * UserLogs entity.
 */
@Entity(name = "USER_LOGS")
public class UserLogs extends CommonUpdateableEntity implements Serializable {

	// Fields

	private String guid;
	/**
	 * Both references are required (ACTION_GUID and USER_GUID are not nullable) and load lazily.
	 */
	private UserActions userActions;
	private Users users;
	/**
	 * ADD_DATA holds at most 500 characters.
	 */
	private String addData;
	/**
	 * INSERT_DATE is not nullable, so this must be set before persisting; the minimal constructor
	 * takes it for that reason.
	 */
	private Date insertDate;
	/**
	 * Owned by UserLogParams.userLogs and cascaded with ALL. Parameters added through addLogParam
	 * are saved and removed together with this log.
	 */
	private Set<UserLogParams> userLogParamses = new HashSet<UserLogParams>(0);

	// Constructors

	/** default constructor */
	public UserLogs() {
	}

	/** minimal constructor */
	public UserLogs(String guid, UserActions userActions, Users users,
			Date insertDate) {
		this.guid = guid;
		this.userActions = userActions;
		this.users = users;
		this.insertDate = insertDate;
	}

	/** full constructor */
	public UserLogs(String guid, UserActions userActions, Users users,
			String addData, Date insertDate, Set<UserLogParams> userLogParamses) {
		this.guid = guid;
		this.userActions = userActions;
		this.users = users;
		this.addData = addData;
		this.insertDate = insertDate;
		this.userLogParamses = userLogParamses;
	}

	// Property accessors
	@Override
	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 36)
	/**
	 * Метод для возвращения автосгенерированного guid записи
	 * 
	 * @return (возвращаемое значение) автогенерируемый guid записи
	 */
	public String getGuid() {
		return this.guid;
	}

	@Override
	public void setGuid(String guid) {
		this.guid = guid;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ACTION_GUID", nullable = false)
	/**
	 * Метод для возвращения связи, через которую можно получить тип совершаемого действия лога
	 * 
	 * @return (возвращаемое значение) связка с UserActions
	 */
	public UserActions getUserActions() {
		return this.userActions;
	}

	public void setUserActions(UserActions userActions) {
		this.userActions = userActions;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "USER_GUID", nullable = false)
	/**
	 * Метод для возвращения связи, через которую можно получить пользователя лога
	 * 
	 * @return (возвращаемое значение) связка с Users
	 */
	public Users getUsers() {
		return this.users;
	}

	public void setUsers(Users users) {
		this.users = users;
	}

	@Column(name = "ADD_DATA", length = 500)
	/**
	 * Метод для возвращения дополнительных данных лога
	 * 
	 * @param (параметры) нет
	 * @return (возвращаемое значение) дополнительные данные лога
	 */
	public String getAddData() {
		return this.addData;
	}

	public void setAddData(String addData) {
		this.addData = addData;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "INSERT_DATE", nullable = false)
	/**
	 * Метод для возвращения времени лога
	 * 
	 * @param (параметры) нет
	 * @return (возвращаемое значение) время лога
	 */
	@OrderBy(value = "DESC")
	public Date getInsertDate() {
		return this.insertDate;
	}

	/**
	 * Метод для установки времени добавления лога
	 * 
	 * @param (параметры) insertDate - время добавления лога
	 * @return (возвращаемое значение) нет
	 */
	@Override
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	@OneToMany(cascade = {CascadeType.ALL}, fetch = FetchType.LAZY, mappedBy = "userLogs")
	/**
	 * Метод для возвращения параметров лога
	 * 
	 * @param (параметры) нет
	 * @return (возвращаемое значение) параметры лога
	 */
	public Set<UserLogParams> getUserLogParamses() {
		return this.userLogParamses;
	}

	public void setUserLogParamses(Set<UserLogParams> userLogParamses) {
		this.userLogParamses = userLogParamses;
	}

	/**
	 * Метод для добавления параметра лога
	 * 
	 * @param (параметры) param - параметр лога
	 * @return (возвращаемое значение) нет
	 */
	public void addLogParam(UserLogParams param) {
		// A null parameter is ignored rather than added.
		if(param == null)
			return;
		// Sets the owning side first. Without it, the parameter's reference to this log stays
		// unset and the link is not written.
		param.setUserLogs(this);
		// Goes through the getter, so it appends to whatever set the constructor or
		// setUserLogParamses installed. If that set is null, this throws.
		getUserLogParamses().add(param);
	}
}
