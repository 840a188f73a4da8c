/*
 * Maps a stored request and its response to a JPA entity keyed by a GUID string. Unlike the other
 * entities it extends no common base class, and its key property is requestsKey. Each record must
 * have a request type and may carry a response message. The make methods set the type from a fixed
 * four-letter code, and setMessageCode sets the message from a number. Headers and an
 * undelivered-request record are attached from the other side of one-to-one links.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;

/**
 * Запросы
 * 
 *
 */
@Entity(name = "REQUESTS")
public class Requests implements Serializable {

	private String requestsKey;
	private RequestTypes requestTypes;
	private Messages messages;
	private String request;
	private String response;
	private Date createDateTime;
	private Date insertDate;
	private Date updateDate;
	private Headers headers;
	private UndeliveredRequests undeliveredRequests;

	public Requests() {
	}

	@Id
	@Column(name = "GUID", unique = true, nullable = false)
	public String getRequestsKey() {
		return this.requestsKey;
	}

	public void setRequestsKey(String requestKey) {
		this.requestsKey = requestKey;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "REQUEST_TYPE", nullable = false)
	public RequestTypes getRequestTypes() {
		return this.requestTypes;
	}

	public void setRequestTypes(RequestTypes requestTypes) {
		this.requestTypes = requestTypes;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "RESPONSE_CODE")
	public Messages getMessages() {
		return this.messages;
	}

	public void setMessages(Messages messages) {
		this.messages = messages;
	}

	/**
	 * Lob together with Hibernate's TextType stores the text in a long character column that is
	 * read straight into a String, so no separate CLOB handling is needed. The request text is
	 * required; the response may be null.
	 */
	@Column(name = "REQUEST", nullable = false)
	@Lob
	@Type(type="org.hibernate.type.TextType")
	public String getRequest() {
		return this.request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	@Column(name = "RESPONSE")
	@Lob
	@Type(type="org.hibernate.type.TextType")
	public String getResponse() {
		return this.response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATE_DATE_TIME", nullable = false)
	public Date getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(Date createDateTime) {
		this.createDateTime = createDateTime;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "INSERT_DATE", nullable = false)
	public Date getInsertDate() {
		return this.insertDate;
	}

	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPDATE_DATE")
	public Date getUpdateDate() {
		return this.updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * Inverse side, because the foreign key is held by Headers.requests. Hibernate usually cannot
	 * keep the inverse side of a one-to-one lazy without bytecode enhancement, so loading a
	 * request may also query for its header.
	 */
	@OneToOne(fetch = FetchType.LAZY, mappedBy = "requests")
	public Headers getHeaders() {
		return headers;
	}

	public void setHeaders(Headers headers) {
		this.headers = headers;
	}

	@OneToOne(fetch = FetchType.LAZY, mappedBy = "requests")
	public UndeliveredRequests getUndeliveredRequests() {
		return undeliveredRequests;
	}

	public void setUndeliveredRequests(
			UndeliveredRequests undeliveredRequests) {
		this.undeliveredRequests = undeliveredRequests;
	}

	/**
	 * Each make method replaces the current type with a new RequestTypes built from its code, so
	 * when several are called the last one wins.
	 */
	public void makeRegisterCommission() {
		setRequestTypes(new RequestTypes("RGCM"));
	};

	public void makeCheckPaymentStatus() {
		setRequestTypes(new RequestTypes("CHPS"));
	};

	public void makRegisterPayment() {
		setRequestTypes(new RequestTypes("RGPM"));
	};

	public void makeReceiveCommission() {
		setRequestTypes(new RequestTypes("RCCM"));
	};

	public void makeGetDeadPayments() {
		setRequestTypes(new RequestTypes("GDPM"));
	};

	/**
	 * Replaces any current message with a new Messages built from the given code; the code is
	 * passed on as it is, null included.
	 */
	@Transient
	public void setMessageCode(Integer messageCode) {
		setMessages(new Messages(messageCode));
	};

	public void makeConfirmPayment() {
		setRequestTypes(new RequestTypes("CNPM"));
	};

}
