-- Seed data of the shared database. Run by dbaccess-context.xml after Hibernate has created or
-- updated the schema, at every start: each statement inserts only the rows that are absent, so
-- values edited in a program survive a restart.

-- Lookup codes
INSERT INTO PARTNER_TYPES (CODE, NAME) SELECT * FROM (VALUES
	('ACQR', 'Эквайер'), ('MRCH', 'ТСП'), ('SRPR', 'Поставщик услуг'), ('PMBR', 'Платёжный брокер'),
	('AGGR', 'Агрегатор'), ('ISRU', 'Система извещений')) V(CODE, NAME)
	WHERE NOT EXISTS (SELECT 1 FROM PARTNER_TYPES T WHERE T.CODE = V.CODE);

INSERT INTO TX_STATUSES (CODE, NAME) SELECT * FROM (VALUES
	('REGS', 'Зарегистрирован'), ('POST', 'Передан на оплату'), ('PROC', 'В обработке'),
	('APRP', 'Оплачен'), ('DECL', 'Отклонён')) V(CODE, NAME)
	WHERE NOT EXISTS (SELECT 1 FROM TX_STATUSES T WHERE T.CODE = V.CODE);

INSERT INTO TX_CONFIRM_SEND_STATUSES (CODE) SELECT * FROM (VALUES ('NEW'), ('POST'), ('PSOK'), ('DECL'), ('NREQ')) V(CODE)
	WHERE NOT EXISTS (SELECT 1 FROM TX_CONFIRM_SEND_STATUSES T WHERE T.CODE = V.CODE);

INSERT INTO UNDELIVERED_REQUEST_STATUSES (CODE) SELECT * FROM (VALUES ('NEW'), ('FINISHED'), ('ERROR')) V(CODE)
	WHERE NOT EXISTS (SELECT 1 FROM UNDELIVERED_REQUEST_STATUSES T WHERE T.CODE = V.CODE);

INSERT INTO COMMISSION_TYPES (CODE) SELECT * FROM (VALUES ('FXPR'), ('FXAM'), ('CMMM')) V(CODE)
	WHERE NOT EXISTS (SELECT 1 FROM COMMISSION_TYPES T WHERE T.CODE = V.CODE);

INSERT INTO REQUEST_TYPES (CODE) SELECT * FROM (VALUES ('RGCM'), ('CHPS'), ('RGPM'), ('RCCM'), ('GDPM'), ('CNPM')) V(CODE)
	WHERE NOT EXISTS (SELECT 1 FROM REQUEST_TYPES T WHERE T.CODE = V.CODE);

INSERT INTO RP_REQUEST_TYPES (CODE) SELECT * FROM (VALUES ('GRPL'), ('GRPR')) V(CODE)
	WHERE NOT EXISTS (SELECT 1 FROM RP_REQUEST_TYPES T WHERE T.CODE = V.CODE);

INSERT INTO ROLES (CODE) SELECT * FROM (VALUES ('ADMIN'), ('OPERATOR'), ('ACQUIRER')) V(CODE)
	WHERE NOT EXISTS (SELECT 1 FROM ROLES T WHERE T.CODE = V.CODE);

INSERT INTO PARTNER_TEST_STATUSES (CODE) SELECT * FROM (VALUES ('NOT_STARTED')) V(CODE)
	WHERE NOT EXISTS (SELECT 1 FROM PARTNER_TEST_STATUSES T WHERE T.CODE = V.CODE);

INSERT INTO TEST_RESULT_STATUSES (CODE, NAME) SELECT * FROM (VALUES
	('NOT_STARTED', 'Не выполнялся'), ('COMPLETED', 'Пройден'), ('ERROR', 'Ошибка')) V(CODE, NAME)
	WHERE NOT EXISTS (SELECT 1 FROM TEST_RESULT_STATUSES T WHERE T.CODE = V.CODE);

-- Names of the payer contact kinds are the constant names of the merchant contract's ContactCode.
INSERT INTO PAYER_CONTACT_KINDS (CODE) SELECT * FROM (VALUES ('EMAIL'), ('PHONE')) V(CODE)
	WHERE NOT EXISTS (SELECT 1 FROM PAYER_CONTACT_KINDS T WHERE T.CODE = V.CODE);

-- Test phases; ORDER_NUMBER is unique over all phases, children included.
INSERT INTO TEST_PHASES (CODE, PARENT_GUID, NAME, ORDER_NUMBER) SELECT * FROM (VALUES
	('01', NULL, 'Регистрация комиссии', 1),
	('02', NULL, 'Уточнение комиссии', 2),
	('03', NULL, 'Успешный платёж', 3),
	('04', NULL, 'Отклонённый платёж', 7),
	('05', NULL, 'Запрос статуса оплаченного платежа', 11),
	('06', NULL, 'Запрос статуса отклонённого платежа', 12)) V(CODE, PARENT_GUID, NAME, ORDER_NUMBER)
	WHERE NOT EXISTS (SELECT 1 FROM TEST_PHASES T WHERE T.CODE = V.CODE);
INSERT INTO TEST_PHASES (CODE, PARENT_GUID, NAME, ORDER_NUMBER) SELECT * FROM (VALUES
	('0301', '03', 'Регистрация платежа', 4),
	('0302', '03', 'Подтверждение платежа: в обработке', 5),
	('0303', '03', 'Подтверждение платежа: оплачен', 6),
	('0401', '04', 'Регистрация платежа', 8),
	('0402', '04', 'Подтверждение платежа: в обработке', 9),
	('0403', '04', 'Подтверждение платежа: отклонён', 10)) V(CODE, PARENT_GUID, NAME, ORDER_NUMBER)
	WHERE NOT EXISTS (SELECT 1 FROM TEST_PHASES T WHERE T.CODE = V.CODE);

-- User actions written to USER_LOGS by the programs
INSERT INTO USER_ACTION_TYPES (CODE) SELECT * FROM (VALUES ('AUTH'), ('EDIT')) V(CODE)
	WHERE NOT EXISTS (SELECT 1 FROM USER_ACTION_TYPES T WHERE T.CODE = V.CODE);
INSERT INTO USER_ACTIONS (CODE, NAME, TYPE_CODE) SELECT * FROM (VALUES
	('LOGIN', 'Вход в систему', 'AUTH'),
	('LOGOUT', 'Выход из системы', 'AUTH'),
	('CHANGE_PASS', 'Смена пароля', 'AUTH'),
	('EDIT_USER', 'Изменение пользователя', 'EDIT'),
	('DELETE_DOCUMENT', 'Удаление документа', 'EDIT')) V(CODE, NAME, TYPE_CODE)
	WHERE NOT EXISTS (SELECT 1 FROM USER_ACTIONS T WHERE T.CODE = V.CODE);

-- The gateway itself
INSERT INTO PARTNERS (ID, TYPE, SHORT_NAME, NAME, ACTIVE, IS_CLARIFY_COMMISSION, IS_NOT_SEND_TO_AGGR,
		SERVICE_ENDPOINT_URL, WEIGHT, INSERT_DATE, PROTOCOL)
	SELECT 'SPG', 'MRCH', 'СПГ', 'Шлюз платёжных сервисов', TRUE, FALSE, FALSE,
		'http://localhost:8081/services/MerchantService', 0, CURRENT_TIMESTAMP, 'DEFAULT' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM PARTNERS WHERE ID = 'SPG');

-- First administrator: login admin, password admin (MD5 hex, no salt)
INSERT INTO USERS (GUID, LOGIN, PASSWORD, FIRST_NAME, LAST_NAME, ACTIVE, INSERT_DATE, LOGIN_ATTEMPTS, ROLE_CODE)
	SELECT '00000000-0000-0000-0000-000000000001', 'admin', '21232f297a57a5a743894a0e4a801fc3',
		'Администратор', 'СПГ', TRUE, CURRENT_TIMESTAMP, 0, 'ADMIN' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM USERS WHERE LOGIN = 'admin');

-- System properties. File paths are absolute, under the home directory of the user running H2.
CREATE ALIAS IF NOT EXISTS SPG_SYSTEM_PROPERTY FOR "java.lang.System.getProperty";
INSERT INTO SYSTEM_PROPERTIES (CODE, NAME, VALUE) SELECT * FROM (VALUES
	('spg.test.phases.on', 'Режим тестирования партнёров', 'true'),
	('spg.merchant.service.check.signature.on', 'Проверка ЭЦП запросов сервиса ТСП', 'false'),
	('spg.merchant.service.validation.on', 'Проверка запросов сервиса ТСП по XSD-схеме', 'false'),
	('spg.report.service.check.signature.on', 'Проверка ЭЦП запросов сервиса отчётов', 'false'),
	('spg.report.service.signature.out.on', 'Подпись ответов сервиса отчётов', 'false'),
	('spg.web.recieve.commission.timeout', 'Время ожидания уточнения комиссии эквайером, мс', '30000'),
	('spg.web.recieve.commission.time.limit', 'Время на подтверждение комиссии плательщиком, мс', '30000'),
	('spg.merchant.ui.page.prefix.payment.start', 'Адрес страницы начала оплаты',
		'http://localhost:8085/payment-start.html?paymentUUID='),
	('spg.merchant.ui.page.prefix.payment.status', 'Адрес страницы статуса оплаты',
		'http://localhost:8085/payment-status.html?paymentUUID='),
	('report.url.prefix', 'Адрес файлов отчётов', 'http://localhost:8082/reports/'),
	('report.directory.prefix', 'Каталог файлов отчётов', SPG_SYSTEM_PROPERTY('user.home') || '/spg-data/reports/'),
	('spg.ui.acquirer.logos.url.prefix', 'Адрес логотипов эквайеров', 'http://localhost:8085/logos/'),
	('spg.ui.acquirer.logos.directory.prefix', 'Каталог логотипов эквайеров',
		SPG_SYSTEM_PROPERTY('user.home') || '/spg-data/logos/'),
	('spg.test.phases.documents.url.prefix', 'Адрес документов тестирования', 'http://localhost:8084/documents/'),
	('spg.test.phases.documents.directory.prefix', 'Каталог документов тестирования',
		SPG_SYSTEM_PROPERTY('user.home') || '/spg-data/documents/')) V(CODE, NAME, VALUE)
	WHERE NOT EXISTS (SELECT 1 FROM SYSTEM_PROPERTIES T WHERE T.CODE = V.CODE);

-- Rows that belong to one program are added by its developer under its marker.

-- == merchant service (007) ==

-- == report service (010) ==

-- == admin UI (003) ==

-- == partner portal (012) ==
-- The portal registers the payments of test phases 0301 and 0401 in the gateway as the portal PORTAL.
INSERT INTO PARTNERS (ID, TYPE, SHORT_NAME, NAME, ACTIVE, IS_CLARIFY_COMMISSION, IS_NOT_SEND_TO_AGGR,
		SERVICE_ENDPOINT_URL, WEIGHT, INSERT_DATE, PROTOCOL)
	SELECT 'PORTAL', 'SRPR', 'Портал', 'Портал партнёров СПГ', TRUE, FALSE, FALSE,
		'http://localhost:8090/services/ServiceProviderService', 0, CURRENT_TIMESTAMP, 'DEFAULT' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM PARTNERS WHERE ID = 'PORTAL');
-- File of each phase's document under spg.test.phases.documents.directory.prefix; an upload replaces it.
UPDATE TEST_PHASES SET DOC_PATH = 'phase-' || CODE || '.pdf' WHERE DOC_PATH IS NULL;

-- == payment pages (011) ==

