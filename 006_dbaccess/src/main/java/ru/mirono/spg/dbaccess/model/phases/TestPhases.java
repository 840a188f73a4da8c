/*
 * Maps one row of TEST_PHASES, a node in a tree of test phases, where each phase may name a parent
 * and lists its child phases. Each phase also lists the partner test results recorded against it.
 * The code constants name the phases, and isRunFromWeb checks this phase's own code against a
 * fixed allow-list. The sort key orderNumber is stored as a byte.
 */
package ru.mirono.spg.dbaccess.model.phases;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Transient;

/**
 * TestPhases entity.
 */
@Entity(name = "TEST_PHASES")
public class TestPhases implements Serializable {
	// Fields

	public static final String _01 = "01";
	/**
	 * Top-level phases use two-digit codes. The four-digit codes begin with "03" or "04", matching
	 * the two phases that PartnerTestResults treats as complex.
	 */
	public static final String _02 = "02";
	public static final String _03 = "03";
	public static final String _0301 = "0301";
	public static final String _0302 = "0302";
	public static final String _0303 = "0303";
	public static final String _04 = "04";
	public static final String _0401 = "0401";
	public static final String _0402 = "0402";
	public static final String _0403 = "0403";
	public static final String _05 = "05";
	public static final String _06 = "06";

	/**
	 * Lists the top-level phases 02, 05 and 06, plus only the first sub-phase of 03 and 04. Their
	 * parents and the later sub-phases are not allowed.
	 */
	public static final List<String> ALLOWED_RUN_FROM_WEB_PHASES = Arrays.asList(new String[] { _02, _0301, _0401, _05, _06 });

	private String code;
	private TestPhases testPhases;
	private String name;
	private String docPath;
	private byte orderNumber;
	private Set<PartnerTestResults> partnerTestResultses = new HashSet<PartnerTestResults>(0);
	private Set<TestPhases> testPhaseses = new HashSet<TestPhases>(0);

	// Constructors

	/** default constructor */
	public TestPhases() {
		super();
	}

	/** minimal constructor */
	public TestPhases(String code, String name, byte orderNumber) {
		super();
		this.code = code;
		this.name = name;
		this.orderNumber = orderNumber;
	}

	/** full constructor */
	public TestPhases(String code, TestPhases testPhases, String name, String docPath, byte orderNumber,
			Set<PartnerTestResults> partnerTestResultses, Set<TestPhases> testPhaseses) {
		super();
		this.code = code;
		this.testPhases = testPhases;
		this.name = name;
		this.docPath = docPath;
		this.orderNumber = orderNumber;
		this.partnerTestResultses = partnerTestResultses;
		this.testPhaseses = testPhaseses;
	}

	// Property accessors
	@Id
	@Column(name = "CODE", unique = true, nullable = false, length = 36)
	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * The parent link uses the nullable PARENT_GUID column, so top-level phases have no parent.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PARENT_GUID")
	public TestPhases getTestPhases() {
		return this.testPhases;
	}

	public void setTestPhases(TestPhases testPhases) {
		this.testPhases = testPhases;
	}

	@Column(name = "NAME", nullable = false, length = 500)
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "DOC_PATH", length = 500)
	public String getDocPath() {
		return this.docPath;
	}

	public void setDocPath(String docPath) {
		this.docPath = docPath;
	}

	/**
	 * A byte holds -128 to 127. The column allows two digits, so values up to 99 fit both.
	 */
	@Column(name = "ORDER_NUMBER", nullable = false, precision = 2, scale = 0)
	@OrderBy
	public byte getOrderNumber() {
		return this.orderNumber;
	}

	public void setOrderNumber(byte orderNumber) {
		this.orderNumber = orderNumber;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "testPhases")
	public Set<PartnerTestResults> getPartnerTestResultses() {
		return this.partnerTestResultses;
	}

	public void setPartnerTestResultses(Set<PartnerTestResults> partnerTestResultses) {
		this.partnerTestResultses = partnerTestResultses;
	}

	/**
	 * This is the inverse side of the parent link. A child is attached by setting its testPhases,
	 * not by adding it here.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "testPhases")
	public Set<TestPhases> getTestPhaseses() {
		return this.testPhaseses;
	}

	public void setTestPhaseses(Set<TestPhases> testPhaseses) {
		this.testPhaseses = testPhaseses;
	}

	/**
	 * Checks only this phase's own code. For example, "0301" gives true and "03" gives false, and
	 * a null code gives false.
	 */
	@Transient
	public boolean isRunFromWeb() {
		return ALLOWED_RUN_FROM_WEB_PHASES.contains(code);
	}
}
