/*
 * Integration tests of the data layer against the Spring context from dbaccess-context.xml. Tests
 * marked @Transactional run inside the test framework's transaction, which Spring rolls back by
 * default; the others commit through inTransaction or audited, so they use fresh UUID keys to
 * avoid clashing with rows left by earlier tests in the same database. Audited changes depend on
 * the UserUtils current user and operation being set around a transaction and reset afterwards.
 * Results are checked with JdbcTemplate queries that bypass Hibernate, including USER_LOGS,
 * USER_LOG_PARAMS and H2's session list.
 */
package ru.mirono.spg.dbaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

import ru.mirono.spg.common.util.UserUtils;
import ru.mirono.spg.dbaccess.dao.PartnerTypesDao;
import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.dao.RolesDao;
import ru.mirono.spg.dbaccess.dao.TransactionsDao;
import ru.mirono.spg.dbaccess.dao.TxConfirmationsDao;
import ru.mirono.spg.dbaccess.dao.UsersDao;
import ru.mirono.spg.dbaccess.datatypes.PagingCriteria;
import ru.mirono.spg.dbaccess.datatypes.PartnerSearchCriteria;
import ru.mirono.spg.dbaccess.datatypes.UserSearchCriteria;
import ru.mirono.spg.dbaccess.hibernate.LogActionWriter;
import ru.mirono.spg.dbaccess.model.Banks;
import ru.mirono.spg.dbaccess.model.BudgetIndexes;
import ru.mirono.spg.dbaccess.model.Headers;
import ru.mirono.spg.dbaccess.model.IncomeConfirms;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.PaymentConfirms;
import ru.mirono.spg.dbaccess.model.PaymentInfos;
import ru.mirono.spg.dbaccess.model.SearchResult;
import ru.mirono.spg.dbaccess.model.Transactions;
import ru.mirono.spg.dbaccess.model.TxConfirmSendStatuses;
import ru.mirono.spg.dbaccess.model.TxConfirmations;
import ru.mirono.spg.dbaccess.model.TxStatuses;
import ru.mirono.spg.dbaccess.model.TxSupplierOrgInfos;
import ru.mirono.spg.dbaccess.model.Users;
import ru.mirono.spg.dbaccess.model.phases.PartnerTestResults;
import ru.mirono.spg.dbaccess.model.phases.TestPhases;
import ru.mirono.spg.dbaccess.model.phases.TestResultStatuses;

/**
 * The data layer as the programs load it: dbaccess-context.xml on an in-memory H2 (spg.db.url is
 * set by surefire), seeded by db/seed.sql.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:dbaccess-context.xml")
public class DataLayerTest {

	/**
	 * Beans from the context; dataSource backs the plain JDBC checks, which see only committed
	 * data, or data from the same connection.
	 */
	@Resource
	private DataSource dataSource;
	@Resource
	private PlatformTransactionManager transactionManager;
	@Resource
	private SessionFactory sessionFactory;
	@Resource
	private PartnersDao partnersDao;
	@Resource
	private PartnerTypesDao partnerTypesDao;
	@Resource
	private UsersDao usersDao;
	@Resource
	private RolesDao rolesDao;
	@Resource
	private TransactionsDao transactionsDao;
	@Resource
	private TxConfirmationsDao txConfirmationsDao;
	/**
	 * Called directly to write an audit entry that is not tied to any entity change.
	 */
	@Resource
	private LogActionWriter logActionWriter;

	/**
	 * Checks the seeded codes and values, then runs db/seed.sql a second time. The USER_ACTIONS
	 * row count must not change, and an edited system property must keep its edited value and not
	 * be reset.
	 */
	@Test
	public void seedHasTheCodesAndRerunKeepsEditsWithoutDuplicates() {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		assertEquals(Integer.valueOf(5), jdbc.queryForObject(
				"select count(*) from TX_STATUSES where CODE in ('REGS','POST','PROC','APRP','DECL')", Integer.class));
		assertEquals("03", jdbc.queryForObject("select PARENT_GUID from TEST_PHASES where CODE = '0302'", String.class));
		assertEquals("http://localhost:8081/services/MerchantService",
				jdbc.queryForObject("select SERVICE_ENDPOINT_URL from PARTNERS where ID = 'SPG'", String.class));
		assertEquals("ADMIN", jdbc.queryForObject(
				"select ROLE_CODE from USERS where LOGIN = 'admin' and PASSWORD = '21116c86a1014b6bfdd29734201ca434'", String.class));
		// The expected directory is built from the JVM's user.home, so the seeded value must come
		// out the same way in this environment.
		assertEquals(System.getProperty("user.home") + "/spg-data/reports/", jdbc.queryForObject(
				"select VALUE from SYSTEM_PROPERTIES where CODE = 'report.directory.prefix'", String.class));

		// The second seed run must leave this count unchanged, so it may not add duplicate rows.
		int rows = jdbc.queryForObject("select count(*) from USER_ACTIONS", Integer.class);
		// An edit that the rerun must keep.
		jdbc.update("update SYSTEM_PROPERTIES set VALUE = '5' where CODE = 'spg.web.recieve.commission.timeout'");
		new ResourceDatabasePopulator(new ClassPathResource("db/seed.sql")).execute(dataSource);
		assertEquals(rows, (int) jdbc.queryForObject("select count(*) from USER_ACTIONS", Integer.class));
		assertEquals("5", jdbc.queryForObject(
				"select VALUE from SYSTEM_PROPERTIES where CODE = 'spg.web.recieve.commission.timeout'", String.class));
		// This test commits through plain JDBC and nothing rolls it back, so the value used
		// elsewhere is restored by hand for later tests that share the database.
		jdbc.update("update SYSTEM_PROPERTIES set VALUE = '30000' where CODE = 'spg.web.recieve.commission.timeout'");
	}

	/**
	 * Saves four partners of types ACQR, SRPR, AGGR and ACQR, rolled back at the end. The
	 * lower-case filter 'srch' matches the capitalised names, so the name search does not depend
	 * on case. With page 1 of size 3 there are 4 matches and ceil(4/3) = 2 pages.
	 */
	@Test
	@Transactional
	public void partnersSearchCountsPagesAndSortsThroughAnAliasPath() {
		partnersDao.save(partner("S1", "Srch 1", "ACQR"));
		partnersDao.save(partner("S2", "Srch 2", "SRPR"));
		partnersDao.save(partner("S3", "Srch 3", "AGGR"));
		partnersDao.save(partner("S4", "Srch 4", "ACQR"));
		PartnerSearchCriteria criteria = new PartnerSearchCriteria();
		criteria.setName("srch");

		// PARTNER_TYPES names: Агрегатор < Поставщик услуг < Эквайер
		SearchResult<Partners> result = partnersDao.search(criteria, 1, 3, "partnerTypes.name", "asc");
		assertEquals(Integer.valueOf(4), result.getTotalElements());
		assertEquals(2, result.getPageCount());
		assertEquals(3, result.getResult().size());
		// The AGGR partner S3 comes first, then the SRPR partner S2; the two ACQR partners take
		// positions 3 and 4, which are split across pages 1 and 2.
		assertEquals("S3", result.getResult().get(0).getPartnersKey());
		assertEquals("S2", result.getResult().get(1).getPartnersKey());

		criteria.setType("ACQR");
		// Only S1 and S4 are ACQR; descending by short name gives Srch 4, then Srch 1, so page 2
		// of size 1 holds S1.
		result = partnersDao.search(criteria, 2, 1, "shortName", "desc");
		assertEquals(Integer.valueOf(2), result.getTotalElements());
		assertEquals("S1", result.getResult().get(0).getPartnersKey());
	}

	/**
	 * Commits two users whose logins share a prefix, then searches in separate transactions. Total
	 * 2 shows that the login filter is not an exact match and that the lower-case role 'operator'
	 * matches users given the OPERATOR role. Descending by login puts 'login-2', the otherGuid
	 * user, first.
	 */
	@Test
	public void usersSearchPagesAndExcludesAndResetLoginAttemptsCommits() {
		final String login = "user-" + UUID.randomUUID();
		final String otherGuid = UUID.randomUUID().toString();
		inTransaction(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				usersDao.save(user(UUID.randomUUID().toString(), login, (byte) 3));
				usersDao.save(user(otherGuid, login + "-2", (byte) 1));
			}
		});
		final UserSearchCriteria criteria = new UserSearchCriteria();
		criteria.setLogin(login);
		criteria.setRole("operator");
		final PagingCriteria paging = new PagingCriteria(1, 1, 0, "login", "desc");
		SearchResult<Users> result = inTransaction(new TransactionCallback<SearchResult<Users>>() {
			@Override
			public SearchResult<Users> doInTransaction(TransactionStatus status) {
				return usersDao.search(criteria, paging);
			}
		});
		assertEquals(Integer.valueOf(2), result.getTotalElements());
		assertEquals(otherGuid, result.getResult().get(0).getGuid());

		criteria.setExcludedGuids(new String[] { otherGuid });
		// After the exclusion only the first user can match, so a larger page shows that one row
		// is all that is left.
		paging.setPageSize(10);
		result = inTransaction(new TransactionCallback<SearchResult<Users>>() {
			@Override
			public SearchResult<Users> doInTransaction(TransactionStatus status) {
				return usersDao.search(criteria, paging);
			}
		});
		assertEquals(1, result.getResult().size());

		// Called outside any transaction template, yet the JDBC read below sees 0 where the user
		// started with 3, so the reset commits by itself.
		usersDao.resetLoginAttempts(login);
		assertEquals(Integer.valueOf(0), new JdbcTemplate(dataSource).queryForObject(
				"select LOGIN_ATTEMPTS from USERS where LOGIN = ?", Integer.class, login));
	}

	/**
	 * Saves a partner without an audit user, then renames it as user ...01 doing EDIT_USER in a
	 * second transaction. Exactly one USER_LOG_PARAMS row must record the entity, column, old and
	 * new values, joined to a USER_LOGS row with the operation and user.
	 */
	@Test
	public void updateOfALoggingBeanIsWrittenToUserLogsWithItsParams() {
		final String key = "P-" + UUID.randomUUID();
		inTransaction(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				partnersDao.save(partner(key, "Old name", "AGGR"));
			}
		});
		UserUtils.setCurrentUser("00000000-0000-0000-0000-000000000001");
		UserUtils.setCurrentOperation("EDIT_USER");
		try {
			inTransaction(new TransactionCallbackWithoutResult() {
				@Override
				protected void doInTransactionWithoutResult(TransactionStatus status) {
					// No explicit save: the partner is managed by the session, so the change is
					// written at commit and audited there.
					partnersDao.getById(key).setShortName("New name");
				}
			});
		} finally {
			// Reset even when the transaction fails, or the user and operation would stay set for
			// later tests.
			UserUtils.resetCurrentUser();
			UserUtils.resetCurrentOperation();
		}
		List<Map<String, Object>> params = new JdbcTemplate(dataSource).queryForList(
				"select L.ACTION_GUID, L.USER_GUID, P.ENTITY_NAME, P.PARAM_NAME, P.OLD_VALUE, P.NEW_VALUE"
						+ " from USER_LOGS L join USER_LOG_PARAMS P on P.USER_LOG_GUID = L.GUID where P.ENTITY_ID = ?", key);
		assertEquals(1, params.size());
		// Compares values in select order; Spring's queryForList rows are linked maps, so values()
		// keeps column order.
		assertEquals(Arrays.<Object> asList("EDIT_USER", "00000000-0000-0000-0000-000000000001", "PARTNERS",
				"SHORT_NAME", "Old name", "New name"), Arrays.asList(params.get(0).values().toArray()));
	}

	/**
	 * queryForObject also fails unless exactly one param row exists for the key, so the contact
	 * name change must produce a single entry under CONTACT_NAME.
	 */
	@Test
	public void contactNameChangeIsLoggedUnderItsColumn() {
		final String key = savedPartner();
		audited("00000000-0000-0000-0000-000000000001", new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				partnersDao.getById(key).setContactName("Ivanov");
			}
		});
		assertEquals("CONTACT_NAME", new JdbcTemplate(dataSource).queryForObject(
				"select PARAM_NAME from USER_LOG_PARAMS where ENTITY_ID = ?", String.class, key));
	}

	/**
	 * The flush sends the update, and any audit writes, inside the transaction before it is marked
	 * rollback-only. No USER_LOG_PARAMS rows remain for the key afterwards, so audit rows must not
	 * outlive a rolled-back change.
	 */
	@Test
	public void rolledBackChangeLeavesNoAuditRows() {
		final String key = savedPartner();
		audited("00000000-0000-0000-0000-000000000001", new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				partnersDao.getById(key).setShortName("New name");
				sessionFactory.getCurrentSession().flush();
				status.setRollbackOnly();
			}
		});
		assertEquals(Integer.valueOf(0), new JdbcTemplate(dataSource).queryForObject(
				"select count(*) from USER_LOG_PARAMS where ENTITY_ID = ?", Integer.class, key));
	}

	/**
	 * Uses a user GUID that is absent from USERS, so the audit writes fail. Both the direct
	 * logSimpleOperation call and the audited update must leave H2's session count unchanged. The
	 * audited call is not expected to throw, so a failed audit write does not fail the business
	 * transaction either.
	 */
	@Test
	public void failedAuditWritesCloseTheirSessions() {
		final String key = savedPartner();
		String unknownUser = UUID.randomUUID().toString();
		// Taken after savedPartner, so the baseline already includes the connections that setup
		// opened.
		int sessions = openSessions();
		logActionWriter.logSimpleOperation(unknownUser, "LOGIN");
		assertEquals(sessions, openSessions());
		audited(unknownUser, new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				partnersDao.getById(key).setShortName("New name");
			}
		});
		assertEquals(sessions, openSessions());
	}

	/**
	 * Builds the partner in memory only, with 0301 COMPLETED, 0302 ERROR and 0303 NOT_STARTED.
	 * 0301 may run; 0303 may not while 0302 is in ERROR; 05 may not and 06 may, as the partner's
	 * prerequisite rules decide for codes it holds no result for.
	 */
	@Test
	public void runOfAPhaseWaitsForItsListedPrerequisites() {
		Partners partner = new Partners("P");
		partner.addPartnerTestResults(result("0301", "COMPLETED"));
		PartnerTestResults proc = result("0302", "ERROR");
		partner.addPartnerTestResults(proc);
		partner.addPartnerTestResults(result("0303", "NOT_STARTED"));

		assertTrue(partner.isRunAllowed("0301"));
		assertFalse(partner.isRunAllowed("0303"));
		assertFalse(partner.isRunAllowed("05"));
		assertTrue(partner.isRunAllowed("06"));
		// Changes the same object the partner holds, so the next check sees it without any saving.
		proc.makeComplete();
		assertTrue(partner.isRunAllowed("0303"));
	}

	/**
	 * Rolled back at the end. One portal transaction gets a confirmation with tx status APRP and
	 * SP send status DECL, and the DAO counts it only when the sender key, the tx status list and
	 * the resend statuses all match.
	 */
	@Test
	@Transactional
	public void undeliveredConfirmationsAreFoundBySenderTxStatusAndSendStatus() {
		Partners portal = partner("PORTAL-" + UUID.randomUUID(), "Portal", "SRPR");
		partnersDao.save(portal);
		Transactions tx = transaction(portal);
		// Headers, supplier info and budget indexes are persisted first because the transaction
		// refers to them.
		sessionFactory.getCurrentSession().persist(tx.getHeaders());
		sessionFactory.getCurrentSession().persist(tx.getTxSupplierOrgInfos());
		sessionFactory.getCurrentSession().persist(tx.getBudgetIndexes());
		transactionsDao.save(tx);
		TxConfirmations confirmation = new TxConfirmations();
		confirmation.assignGuid();
		confirmation.populateCurrentDate();
		confirmation.setTxStatuses(new TxStatuses("APRP"));
		confirmation.setTxConfirmSendStatusesBySendStatusSp(new TxConfirmSendStatuses("DECL"));
		tx.addConfirm(confirmation);
		// The assertions below find the confirmation added through addConfirm, so this update
		// stores it with the transaction.
		transactionsDao.update(tx);

		String key = portal.getPartnersKey();
		String[] resend = { "POST", "DECL" };
		assertEquals(1, txConfirmationsDao.getUndeliveredItemsCount(key, Arrays.asList("APRP", "DECL"), resend));
		// No match: the resend list holds only PSOK, but the send status is DECL.
		assertEquals(0, txConfirmationsDao.getUndeliveredItemsCount(key, Arrays.asList("APRP"), new String[] { "PSOK" }));
		// No match: the sender key SPG is not this portal.
		assertEquals(0, txConfirmationsDao.getUndeliveredItemsCount("SPG", Arrays.asList("APRP"), resend));
		assertEquals(confirmation.getGuid(),
				txConfirmationsDao.getUndeliveredItems(0, 10, key, Arrays.asList("APRP"), resend).get(0).getGuid());
	}

	/**
	 * Rolled back at the end. Builds a transaction, a payment info with system identifier RRN-1,
	 * an income confirm, a payment confirm and headers sent by the acquirer bank. Two
	 * confirmations share them, PROC dated a minute earlier and APRP dated now. Both lookups by
	 * payment UUID, acquirer key and RRN-1 must return the newer APRP.
	 */
	@Test
	@Transactional
	public void lastPaymentAndIncomeConfirmsAreTheNewestOfTheAcquirer() {
		Session session = sessionFactory.getCurrentSession();
		Partners portal = partner("PORTAL-" + UUID.randomUUID(), "Portal", "SRPR");
		Partners bank = partner("BANK-" + UUID.randomUUID(), "Bank", "ACQR");
		partnersDao.save(portal);
		partnersDao.save(bank);
		Transactions tx = transaction(portal);
		session.persist(tx.getHeaders());
		session.persist(tx.getTxSupplierOrgInfos());
		session.persist(tx.getBudgetIndexes());
		transactionsDao.save(tx);
		Banks payerBank = new Banks();
		payerBank.assignGuid();
		session.persist(payerBank);
		IncomeConfirms income = new IncomeConfirms();
		income.assignGuid();
		income.populateCurrentDate();
		income.setChangeStatus("1");
		income.setConsDocDate(new Date());
		income.setPayeeInn("7700000000");
		income.setPayeeKpp("770001001");
		income.setKbk(tx.getKbk());
		income.setOkato("45000000");
		session.persist(income);
		PaymentInfos info = new PaymentInfos();
		info.assignGuid();
		info.populateCurrentDate();
		info.setBanks(payerBank);
		info.setBudgetIndexes(tx.getBudgetIndexes());
		info.setAmount(BigDecimal.TEN);
		info.setPaymentDate(new Date());
		info.setSystemIdentifier("RRN-1");
		info.setIncomeConfirms(income);
		session.persist(info);
		PaymentConfirms payment = new PaymentConfirms();
		payment.assignGuid();
		payment.setPaymentInfos(info);
		payment.setChangeStatus("1");
		payment.setPayeeInn("7700000000");
		payment.setPayeeKpp("770001001");
		payment.setKbk(tx.getKbk());
		payment.setOkato("45000000");
		session.persist(payment);
		Headers headers = new Headers();
		headers.setGuid(UUID.randomUUID().toString());
		headers.setInsertDate(new Date());
		headers.setPartnersBySenderId(bank);
		session.persist(headers);
		// PROC a minute ago, then APRP now, as the acquirer sends them
		long now = System.currentTimeMillis();
		for (String status : new String[] { "PROC", "APRP" }) {
			TxConfirmations confirmation = new TxConfirmations();
			confirmation.assignGuid();
			// PROC gets now - 60000 ms and APRP gets now, so the newest by insert date is APRP.
			confirmation.setInsertDate(new Date("PROC".equals(status) ? now - 60000 : now));
			confirmation.setTxStatuses(new TxStatuses(status));
			confirmation.setHeaders(headers);
			confirmation.setPaymentConfirms(payment);
			confirmation.setIncomeConfirms(income);
			confirmation.setTransactions(tx);
			session.persist(confirmation);
		}
		// Flushes everything, then clears the session so the DAO queries read rows from the
		// database and not cached instances.
		session.flush();
		session.clear();

		String uuid = tx.getPaymentUuid();
		assertEquals("APRP", txConfirmationsDao.getLastPaymentConfirmByTransactionAndAcquirer(uuid, bank.getPartnersKey(), "RRN-1")
				.getTxStatuses().getCode());
		assertEquals("APRP", txConfirmationsDao.getLastIncomeConfirmByTransactionAndAcquirer(uuid, bank.getPartnersKey(), "RRN-1")
				.getTxStatuses().getCode());
	}

	/**
	 * Runs the callback with a new TransactionTemplate on the shared manager. It commits on normal
	 * return, rolls back on an unchecked exception or setRollbackOnly, and returns the callback's
	 * result.
	 */
	private <T> T inTransaction(TransactionCallback<T> callback) {
		return new TransactionTemplate(transactionManager).execute(callback);
	}

	/** Runs the callback in a transaction as the given user doing EDIT_USER, so its changes are audited. */
	private void audited(String userGuid, TransactionCallbackWithoutResult callback) {
		UserUtils.setCurrentUser(userGuid);
		UserUtils.setCurrentOperation("EDIT_USER");
		try {
			inTransaction(callback);
		} finally {
			UserUtils.resetCurrentUser();
			UserUtils.resetCurrentOperation();
		}
	}

	/** Commits a new partner without an audit user, so it has no audit rows of its own yet. */
	private String savedPartner() {
		final String key = "P-" + UUID.randomUUID();
		inTransaction(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				partnersDao.save(partner(key, "Old name", "AGGR"));
			}
		});
		return key;
	}

	/**
	 * Counts the sessions H2 reports, including the one this query itself uses, so the count can
	 * be compared before and after.
	 */
	private int openSessions() {
		return new JdbcTemplate(dataSource).queryForObject("select count(*) from INFORMATION_SCHEMA.SESSIONS", Integer.class);
	}

	/**
	 * Builds an unsaved active partner whose type is loaded by code, so the code must exist in
	 * PARTNER_TYPES.
	 */
	private Partners partner(String key, String shortName, String type) {
		Partners partner = new Partners(key);
		partner.setShortName(shortName);
		partner.setPartnerTypes(partnerTypesDao.getById(type));
		partner.setActive(true);
		partner.setInsertDate(new Date());
		return partner;
	}

	/**
	 * Builds an unsaved active user with the OPERATOR role and the given number of login attempts.
	 */
	private Users user(String guid, String login, byte loginAttempts) {
		Users user = new Users(guid);
		user.setLogin(login);
		user.setPassword("x");
		user.setActive(true);
		user.setInsertDate(new Date());
		user.setLoginAttempts(loginAttempts);
		user.setRoles(rolesDao.getById("OPERATOR"));
		return user;
	}

	/**
	 * Nothing is persisted: the phase code is used as the result's first argument and as both code
	 * and name of a TestPhases with a zero byte, with a status that has only a code.
	 */
	private static PartnerTestResults result(String phase, String status) {
		return new PartnerTestResults(phase, new TestPhases(phase, phase, (byte) 0), new TestResultStatuses(status), null);
	}

	/**
	 * Builds an unsaved transaction from the sender with fresh headers, supplier info and budget
	 * indexes; callers persist those three before saving the transaction. The amount is
	 * BigDecimal.TEN.longValue(), that is 10.
	 */
	private static Transactions transaction(Partners sender) {
		Headers headers = new Headers();
		headers.setGuid(UUID.randomUUID().toString());
		headers.setInsertDate(new Date());
		headers.setPartnersBySenderId(sender);
		TxSupplierOrgInfos supplier = new TxSupplierOrgInfos();
		supplier.assignGuid();
		supplier.setName("Supplier");
		supplier.setInn("7700000000");
		supplier.setKpp("770001001");
		BudgetIndexes budgetIndexes = new BudgetIndexes();
		budgetIndexes.assignGuid();

		Transactions tx = new Transactions(UUID.randomUUID().toString());
		tx.setVersion("1.16.2");
		tx.setHeaders(headers);
		tx.setTxSupplierOrgInfos(supplier);
		tx.setBudgetIndexes(budgetIndexes);
		tx.setRegisterStatus();
		tx.setStatusDate(new Date());
		tx.setInsertDate(new Date());
		tx.setKbk("18210102010011000110");
		tx.setAmount(BigDecimal.TEN.longValue());
		return tx;
	}
}
