/*
 * Maps one row of PARTNER_TEST_RESULTS, which records the outcome of one test phase for one
 * partner. It holds the status, the request and response texts, the result code and text, and a
 * resource id. The status helpers replace the status reference with a newly built
 * TestResultStatuses, and the checks compare its code with "COMPLETED". The phase reference is
 * checked against COMPLEX_PHASES. The phase, status and partner are all required joins.
 */
package ru.mirono.spg.dbaccess.model.phases;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import ru.mirono.spg.dbaccess.model.Partners;

/**
 * PartnerTestResults entity.
 */
@Entity(name = "PARTNER_TEST_RESULTS")
public class PartnerTestResults implements Serializable {
	/**
	 * Only the exact codes "03" and "04" count as complex. Sub-phase codes such as "0301" are not
	 * in the list, so isSimpleReport treats them as simple.
	 */
	public static final List<String> COMPLEX_PHASES = Arrays.asList(new String[] {TestPhases._03, TestPhases._04 });
	// Fields

	private String guid;
	private TestPhases testPhases;
	private TestResultStatuses testResultStatuses;
	private Partners partners;
	private Date testDate;
	private String resultCode;
	private String resultText;
	private String requestText;
	private String responseText;
	private String resourceId;

	// Constructors

	/** default constructor */
	public PartnerTestResults() {
		super();
	}

	/** minimal constructor */
	public PartnerTestResults(String guid, TestPhases testPhases,
			TestResultStatuses testResultStatuses, Partners partners) {
		super();
		this.guid = guid;
		this.testPhases = testPhases;
		this.testResultStatuses = testResultStatuses;
		this.partners = partners;
	}

	// Property accessors
	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 36)
	public String getGuid() {
		return this.guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "TEST_PHASE_CODE", nullable = false)
	public TestPhases getTestPhases() {
		return this.testPhases;
	}

	public void setTestPhases(TestPhases testPhases) {
		this.testPhases = testPhases;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "STATUS_CODE", nullable = false)
	public TestResultStatuses getTestResultStatuses() {
		return this.testResultStatuses;
	}

	public void setTestResultStatuses(TestResultStatuses testResultStatuses) {
		this.testResultStatuses = testResultStatuses;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PARTNER_ID", nullable = false)
	public Partners getPartners() {
		return this.partners;
	}

	public void setPartners(Partners partners) {
		this.partners = partners;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "TEST_DATE", length = 11)
	public Date getTestDate() {
		return this.testDate;
	}

	public void setTestDate(Date testDate) {
		this.testDate = testDate;
	}

	@Column(name = "RESULT_CODE", length = 36)
	public String getResultCode() {
		return this.resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	@Column(name = "RESULT_TEXT", length = 512)
	public String getResultText() {
		return this.resultText;
	}

	public void setResultText(String resultText) {
		this.resultText = resultText;
	}

	/**
	 * Mapped as large objects with no length limit, unlike the 512-character result text.
	 */
	@Column(name = "REQUEST_TEXT")
	@Lob
	public String getRequestText() {
		return this.requestText;
	}

	public void setRequestText(String requestText) {
		this.requestText = requestText;
	}

	@Column(name = "RESPONSE_TEXT")
	@Lob
	public String getResponseText() {
		return this.responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	@Column(name = "RESOURCE_ID")
	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Returns the result to a not-started state by clearing every outcome field. The guid, phase
	 * and partner stay as they are, so the same row can be rerun.
	 */
	public void resetStatus() {
		setTestResultStatuses(new TestResultStatuses("NOT_STARTED"));
		setTestDate(null);
		setRequestText(null);
		setResponseText(null);
		setResultCode(null);
		setResultText(null);
		setResourceId(null);
	}

	@Transient
	public boolean isRunFromWeb() {
		return !"COMPLETED".equals(this.testResultStatuses.getCode());
	}

	@Transient
	public boolean isCompleted() {
		return "COMPLETED".equals(this.testResultStatuses.getCode());
	}
	
	/**
	 * Sets only the status. The test date and texts must be filled separately by the caller.
	 */
	@Transient
	public void makeComplete() {
		setTestResultStatuses(new TestResultStatuses("COMPLETED"));
	}
	
	@Transient
	public void makeError() {
		setTestResultStatuses(new TestResultStatuses("ERROR"));
	}
	
	/**
	 * Requires a loaded phase. For example, phase "03" is in COMPLEX_PHASES, so the method returns
	 * false, while "02" or "0401" return true.
	 */
	@Transient
	public boolean isSimpleReport() {
		return !COMPLEX_PHASES.contains(getTestPhases().getCode());
	}
}
