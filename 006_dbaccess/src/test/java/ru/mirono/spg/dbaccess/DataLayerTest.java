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
import ru.mirono.spg.dbaccess.model.BudgetIndexes;
import ru.mirono.spg.dbaccess.model.Headers;
import ru.mirono.spg.dbaccess.model.Partners;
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

	@Test
	public void seedHasTheCodesAndRerunKeepsEditsWithoutDuplicates() {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		assertEquals(Integer.valueOf(5), jdbc.queryForObject(
				"select count(*) from TX_STATUSES where CODE in ('REGS','POST','PROC','APRP','DECL')", Integer.class));
		assertEquals("03", jdbc.queryForObject("select PARENT_GUID from TEST_PHASES where CODE = '0302'", String.class));
		assertEquals("http://localhost:8081/services/MerchantService",
				jdbc.queryForObject("select SERVICE_ENDPOINT_URL from PARTNERS where ID = 'SPG'", String.class));
		assertEquals("ADMIN", jdbc.queryForObject(
				"select ROLE_CODE from USERS where LOGIN = 'admin' and PASSWORD = '21232f297a57a5a743894a0e4a801fc3'", String.class));
		assertEquals(System.getProperty("user.home") + "/spg-data/reports/", jdbc.queryForObject(
				"select VALUE from SYSTEM_PROPERTIES where CODE = 'report.directory.prefix'", String.class));

		int rows = jdbc.queryForObject("select count(*) from USER_ACTIONS", Integer.class);
		jdbc.update("update SYSTEM_PROPERTIES set VALUE = '5' where CODE = 'spg.web.recieve.commission.timeout'");
		new ResourceDatabasePopulator(new ClassPathResource("db/seed.sql")).execute(dataSource);
		assertEquals(rows, (int) jdbc.queryForObject("select count(*) from USER_ACTIONS", Integer.class));
		assertEquals("5", jdbc.queryForObject(
				"select VALUE from SYSTEM_PROPERTIES where CODE = 'spg.web.recieve.commission.timeout'", String.class));
		jdbc.update("update SYSTEM_PROPERTIES set VALUE = '30000' where CODE = 'spg.web.recieve.commission.timeout'");
	}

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
		assertEquals("S3", result.getResult().get(0).getPartnersKey());
		assertEquals("S2", result.getResult().get(1).getPartnersKey());

		criteria.setType("ACQR");
		result = partnersDao.search(criteria, 2, 1, "shortName", "desc");
		assertEquals(Integer.valueOf(2), result.getTotalElements());
		assertEquals("S1", result.getResult().get(0).getPartnersKey());
	}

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
		paging.setPageSize(10);
		result = inTransaction(new TransactionCallback<SearchResult<Users>>() {
			@Override
			public SearchResult<Users> doInTransaction(TransactionStatus status) {
				return usersDao.search(criteria, paging);
			}
		});
		assertEquals(1, result.getResult().size());

		usersDao.resetLoginAttempts(login);
		assertEquals(Integer.valueOf(0), new JdbcTemplate(dataSource).queryForObject(
				"select LOGIN_ATTEMPTS from USERS where LOGIN = ?", Integer.class, login));
	}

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
					partnersDao.getById(key).setShortName("New name");
				}
			});
		} finally {
			UserUtils.resetCurrentUser();
			UserUtils.resetCurrentOperation();
		}
		List<Map<String, Object>> params = new JdbcTemplate(dataSource).queryForList(
				"select L.ACTION_GUID, L.USER_GUID, P.ENTITY_NAME, P.PARAM_NAME, P.OLD_VALUE, P.NEW_VALUE"
						+ " from USER_LOGS L join USER_LOG_PARAMS P on P.USER_LOG_GUID = L.GUID where P.ENTITY_ID = ?", key);
		assertEquals(1, params.size());
		assertEquals(Arrays.<Object> asList("EDIT_USER", "00000000-0000-0000-0000-000000000001", "PARTNERS",
				"SHORT_NAME", "Old name", "New name"), Arrays.asList(params.get(0).values().toArray()));
	}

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
		proc.makeComplete();
		assertTrue(partner.isRunAllowed("0303"));
	}

	@Test
	@Transactional
	public void undeliveredConfirmationsAreFoundBySenderTxStatusAndSendStatus() {
		Partners portal = partner("PORTAL-" + UUID.randomUUID(), "Portal", "SRPR");
		partnersDao.save(portal);
		Transactions tx = transaction(portal);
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
		transactionsDao.update(tx);

		String key = portal.getPartnersKey();
		String[] resend = { "POST", "DECL" };
		assertEquals(1, txConfirmationsDao.getUndeliveredItemsCount(key, Arrays.asList("APRP", "DECL"), resend));
		assertEquals(0, txConfirmationsDao.getUndeliveredItemsCount(key, Arrays.asList("APRP"), new String[] { "PSOK" }));
		assertEquals(0, txConfirmationsDao.getUndeliveredItemsCount("SPG", Arrays.asList("APRP"), resend));
		assertEquals(confirmation.getGuid(),
				txConfirmationsDao.getUndeliveredItems(0, 10, key, Arrays.asList("APRP"), resend).get(0).getGuid());
	}

	private <T> T inTransaction(TransactionCallback<T> callback) {
		return new TransactionTemplate(transactionManager).execute(callback);
	}

	private Partners partner(String key, String shortName, String type) {
		Partners partner = new Partners(key);
		partner.setShortName(shortName);
		partner.setPartnerTypes(partnerTypesDao.getById(type));
		partner.setActive(true);
		partner.setInsertDate(new Date());
		return partner;
	}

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

	private static PartnerTestResults result(String phase, String status) {
		return new PartnerTestResults(phase, new TestPhases(phase, phase, (byte) 0), new TestResultStatuses(status), null);
	}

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
