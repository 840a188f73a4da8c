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
-- Result and fault codes of the merchant service operations and of its inbound interceptor
INSERT INTO MESSAGES (CODE, TEXT) SELECT * FROM (VALUES
	(0, 'Запрос успешно обработан'),
	(10004, 'Системная ошибка при регистрации комиссии'),
	(10005, 'Дублирующий запрос: запрос с таким requestUUID уже обработан'),
	(10006, 'Отправитель запроса не зарегистрирован в ЕПШ'),
	(10007, 'Отправитель запроса не является поставщиком платежных сервисов'),
	(10008, 'Получателем запроса может быть только ЕПШ'),
	(10009, 'Инициатор запроса не найден'),
	(10010, 'Отправитель запроса заблокирован'),
	(10011, 'ЕПШ временно недоступен'),
	(20004, 'Системная ошибка при регистрации платежа'),
	(20005, 'Дублирующий запрос: запрос с таким requestUUID уже обработан'),
	(20006, 'Отправитель запроса не зарегистрирован в ЕПШ'),
	(20007, 'Отправитель запроса не является порталом предоставления услуг или платежным брокером'),
	(20008, 'Получателем запроса портала может быть только ЕПШ'),
	(20009, 'Инициатор запроса не найден'),
	(20010, 'Отправитель запроса заблокирован'),
	(20011, 'ЕПШ временно недоступен'),
	(20012, 'Инициатор запроса заблокирован'),
	(20013, 'Инициатор запроса не является агрегатором начислений и предложений услуг'),
	(20014, 'Получатель запроса не найден'),
	(20015, 'Получатель запроса заблокирован'),
	(20016, 'Получатель запроса не является поставщиком платежных сервисов'),
	(20017, 'Платежные реквизиты с таким paymentUUID уже зарегистрированы'),
	(20018, 'Ошибка вызова сервиса поставщика платежных сервисов, платеж зарегистрирован'),
	(20019, 'Информационная система рассылки уведомлений не зарегистрирована'),
	(20020, 'Партнер не является информационной системой рассылки уведомлений'),
	(20021, 'Информационная система рассылки уведомлений заблокирована'),
	(30004, 'Системная ошибка при проверке статуса платежа'),
	(30005, 'Дублирующий запрос: запрос с таким requestUUID уже обработан'),
	(30006, 'Отправитель запроса не зарегистрирован в ЕПШ'),
	(30007, 'Отправитель запроса не является порталом предоставления услуг'),
	(30008, 'Получателем запроса может быть только ЕПШ'),
	(30009, 'Инициатор запроса не найден'),
	(30010, 'Отправитель запроса заблокирован'),
	(30011, 'ЕПШ временно недоступен'),
	(30012, 'Платеж не найден'),
	(40004, 'Системная ошибка при подтверждении платежа'),
	(40005, 'Дублирующий запрос: запрос с таким requestUUID уже обработан'),
	(40006, 'Отправитель запроса не зарегистрирован в ЕПШ'),
	(40007, 'Отправитель запроса не является поставщиком платежных сервисов'),
	(40008, 'Получателем запроса может быть только ЕПШ'),
	(40009, 'Инициатор запроса не найден'),
	(40010, 'Отправитель запроса заблокирован'),
	(40011, 'ЕПШ временно недоступен'),
	(40012, 'Инициатор запроса заблокирован'),
	(40013, 'Инициатор запроса не является агрегатором начислений и предложений услуг'),
	(40014, 'Платеж не найден'),
	(40015, 'Отсутствует подтверждение поступления средств'),
	(40016, 'Отсутствует подтверждение платежа (FinalPayment), статус APRP невозможен'),
	(40017, 'Статусы REGS и POST внутренние статусы ЕПШ, банк не может их присылать'),
	(40018, 'Недопустимая последовательность статусов: PROC после APRP или DECL'),
	(40020, 'Не удалось определить фазу тестирования по платежу'),
	(40021, 'Предыдущая фаза тестирования не завершена'),
	(50004, 'Системная ошибка при приеме обращения о недоставленных платежах'),
	(50005, 'Дублирующий запрос: запрос с таким requestUUID уже обработан'),
	(50006, 'Отправитель запроса не зарегистрирован в ЕПШ'),
	(50007, 'Отправитель запроса не является порталом или агрегатором начислений'),
	(50008, 'Получателем запроса может быть только ЕПШ'),
	(50009, 'Инициатор запроса не найден'),
	(50010, 'Отправитель запроса заблокирован'),
	(50011, 'ЕПШ временно недоступен'),
	(50012, 'Для отправителя уже есть необработанное обращение о недоставленных платежах'),
	(90001, 'Системная ошибка ЕПШ'),
	(90002, 'Запрос не прошел проверку по XSD-схеме сервиса'),
	(90003, 'Неверная электронная подпись запроса')) V(CODE, TEXT)
	WHERE NOT EXISTS (SELECT 1 FROM MESSAGES T WHERE T.CODE = V.CODE);

-- == report service (010) ==
-- Result and error codes of the report service (the admin UI shows TEXT to its user).
INSERT INTO RP_REP_ERRORS (CODE, TEXT, DESCRIPTION) SELECT * FROM (VALUES
	(0, 'Запрос успешно обработан', 'Успешное выполнение запроса'),
	(10004, 'Внутренняя ошибка сервиса отчётов при получении списка отчётов', 'getReportList: системная ошибка'),
	(10005, 'Запрос с таким идентификатором уже был обработан', 'getReportList: дублирующий запрос'),
	(10006, 'Отправителем запроса может быть только СПГ', 'getReportList: неверный отправитель'),
	(10007, 'СПГ временно недоступен', 'getReportList: СПГ отключён'),
	(20004, 'Внутренняя ошибка сервиса отчётов при формировании отчёта', 'getReport: системная ошибка'),
	(20005, 'Запрос с таким идентификатором уже был обработан', 'getReport: дублирующий запрос'),
	(20006, 'Отправителем запроса может быть только СПГ', 'getReport: неверный отправитель'),
	(20007, 'СПГ временно недоступен', 'getReport: СПГ отключён'),
	(20008, 'Не найден шаблон отчёта', 'getReport: файл шаблона отсутствует'),
	(20009, 'Сервис отчётов перегружен, повторите запрос позже', 'getReport: задание отклонено исполнителем'),
	(20101, 'Отчёт не найден', 'getReport: неизвестный идентификатор отчёта'),
	(20102, 'Отчёт отключён', 'getReport: отчёт неактивен'),
	(20201, 'Для этого отчёта параметры не передаются', 'getReport: параметры не нужны'),
	(20202, 'Не задан обязательный параметр отчёта', 'getReport: нет обязательного параметра'),
	(20203, 'Значение параметра отчёта не соответствует его типу', 'getReport: неверный тип значения'),
	(20204, 'Значение параметра отчёта не соответствует шаблону', 'getReport: значение не по шаблону'),
	(20205, 'Параметр отчёта передан несколько раз', 'getReport: повторяющееся имя параметра'),
	(80000, 'Отчёт сформирован', 'Задание выполнено'),
	(80001, 'Отчёт формируется', 'Задание выполняется'),
	(80002, 'Ошибка формирования отчёта', 'Задание завершилось ошибкой'),
	(90001, 'Внутренняя ошибка сервиса отчётов', 'Системная ошибка'),
	(90002, 'Запрос не соответствует схеме сервиса отчётов', 'Ошибка структуры или XSD-проверки'),
	(90003, 'Неверная электронная подпись запроса', 'Подпись отсутствует или неверна'),
	(90004, 'Запрос не является SOAP-сообщением', 'Нет конверта SOAP 1.1 или их несколько')) V(CODE, TEXT, DESCRIPTION)
	WHERE NOT EXISTS (SELECT 1 FROM RP_REP_ERRORS T WHERE T.CODE = V.CODE);

INSERT INTO RP_RPR_TYPES (CODE, NAME) SELECT * FROM (VALUES
	('Date', 'Дата'), ('Number', 'Число'), ('String', 'Строка'), ('Boolean', 'Да/нет'),
	('ArrayNumber', 'Список чисел'), ('ArrayString', 'Список строк'), ('AddParams', 'Дополнительные данные'),
	('IntervalDate', 'Период дат'), ('IntervalNumber', 'Интервал чисел')) V(CODE, NAME)
	WHERE NOT EXISTS (SELECT 1 FROM RP_RPR_TYPES T WHERE T.CODE = V.CODE);

-- Reports: templates compiled from 010_service/src/main/jasperreports, loaded from the class path by PATH.
INSERT INTO RP_REPORTS (GUID, NAME, DESCRIPTION, IS_ACTIVE, PATH, INSERT_DATE) SELECT * FROM (VALUES
	('5bc8e8c5-2144-4411-bc1f-154edd25565a', 'Транзакции порталов',
		'Платежи выбранных порталов с выбранными статусами за период', TRUE, 'reports/transactions.jasper',
		TIMESTAMP '2015-01-01 00:00:00'),
	('a3f0c2d4-7e51-4b8a-9d36-1c2e4f5a6b70', 'Платежи портала',
		'Платежи одного портала за период, начиная с заданной суммы', TRUE, 'reports/partner-payments.jasper',
		TIMESTAMP '2015-01-02 00:00:00')) V(GUID, NAME, DESCRIPTION, IS_ACTIVE, PATH, INSERT_DATE)
	WHERE NOT EXISTS (SELECT 1 FROM RP_REPORTS T WHERE T.GUID = V.GUID);

INSERT INTO RP_REP_PARAMETERS (GUID, REP_GUID, RPT_CODE, NAME, LABEL, DESCRIPTION, PATTERN, IS_REQUIRED) SELECT * FROM (VALUES
	('5bc8e8c5-0000-0000-0000-000000000001', '5bc8e8c5-2144-4411-bc1f-154edd25565a', 'ArrayString', 'partnerIds',
		'Порталы', 'Идентификаторы порталов; все порталы, если не заданы', '[A-Za-z0-9_-]{1,144}', FALSE),
	('5bc8e8c5-0000-0000-0000-000000000002', '5bc8e8c5-2144-4411-bc1f-154edd25565a', 'String', 'generateMode',
		'Режим формирования', '0 - период по дате регистрации платежа, 1 - по дате его статуса', '[01]', TRUE),
	('5bc8e8c5-0000-0000-0000-000000000003', '5bc8e8c5-2144-4411-bc1f-154edd25565a', 'ArrayString', 'transactionResults',
		'Статусы платежей', 'Коды статусов; все статусы, если не заданы', 'APRP|DECL|POST|PROC', FALSE),
	('5bc8e8c5-0000-0000-0000-000000000004', '5bc8e8c5-2144-4411-bc1f-154edd25565a', 'IntervalDate', 'period',
		'Период', 'Период отчёта', NULL, TRUE),
	('5bc8e8c5-0000-0000-0000-000000000005', '5bc8e8c5-2144-4411-bc1f-154edd25565a', 'AddParams', 'addDatas',
		'Дополнительные данные', 'Имена дополнительных данных платежа; все, если не заданы', NULL, FALSE),
	('5bc8e8c5-0000-0000-0000-000000000006', '5bc8e8c5-2144-4411-bc1f-154edd25565a', 'String', 'isAddDatas',
		'Выводить доп. данные', 'true - выводить дополнительные данные платежа', 'true|false', FALSE),
	('a3f0c2d4-0000-0000-0000-000000000001', 'a3f0c2d4-7e51-4b8a-9d36-1c2e4f5a6b70', 'String', 'partnerId',
		'Портал', 'Идентификатор портала', '[A-Za-z0-9_-]{1,144}', TRUE),
	('a3f0c2d4-0000-0000-0000-000000000002', 'a3f0c2d4-7e51-4b8a-9d36-1c2e4f5a6b70', 'IntervalDate', 'period',
		'Период', 'Период регистрации платежей', NULL, TRUE),
	('a3f0c2d4-0000-0000-0000-000000000003', 'a3f0c2d4-7e51-4b8a-9d36-1c2e4f5a6b70', 'Number', 'minAmount',
		'Сумма от, коп.', 'Наименьшая сумма платежа; 0, если не задана', NULL, FALSE)
	) V(GUID, REP_GUID, RPT_CODE, NAME, LABEL, DESCRIPTION, PATTERN, IS_REQUIRED)
	WHERE NOT EXISTS (SELECT 1 FROM RP_REP_PARAMETERS T WHERE T.GUID = V.GUID);

-- Bounds of the date intervals: NAME is the template parameter that gets the bound.
INSERT INTO RP_RPR_INTERVAL (RPR_GUID, NAME, SEQ_NUMBER, LABEL) SELECT * FROM (VALUES
	('5bc8e8c5-0000-0000-0000-000000000004', 'dateFrom', 1, 'с'),
	('5bc8e8c5-0000-0000-0000-000000000004', 'dateTo', 2, 'по'),
	('a3f0c2d4-0000-0000-0000-000000000002', 'dateFrom', 1, 'с'),
	('a3f0c2d4-0000-0000-0000-000000000002', 'dateTo', 2, 'по')) V(RPR_GUID, NAME, SEQ_NUMBER, LABEL)
	WHERE NOT EXISTS (SELECT 1 FROM RP_RPR_INTERVAL T WHERE T.RPR_GUID = V.RPR_GUID AND T.NAME = V.NAME);

-- Additional payment data the admin UI offers for addDatas (names of TX_ADD_DATA rows).
INSERT INTO RP_RPR_ADD_DATA (GUID, RPR_GUID, NAME) SELECT * FROM (VALUES
	('5bc8e8c5-0000-0000-0001-000000000001', '5bc8e8c5-0000-0000-0000-000000000005', 'AccountId'),
	('5bc8e8c5-0000-0000-0001-000000000002', '5bc8e8c5-0000-0000-0000-000000000005', 'PAYMENT'),
	('5bc8e8c5-0000-0000-0001-000000000003', '5bc8e8c5-0000-0000-0000-000000000005', 'PAYMENT_TO')) V(GUID, RPR_GUID, NAME)
	WHERE NOT EXISTS (SELECT 1 FROM RP_RPR_ADD_DATA T WHERE T.GUID = V.GUID);

-- The first administrator may request both reports.
INSERT INTO USER_REPORTS (USER_GUID, REPORT_GUID) SELECT * FROM (VALUES
	('00000000-0000-0000-0000-000000000001', '5bc8e8c5-2144-4411-bc1f-154edd25565a'),
	('00000000-0000-0000-0000-000000000001', 'a3f0c2d4-7e51-4b8a-9d36-1c2e4f5a6b70')) V(USER_GUID, REPORT_GUID)
	WHERE NOT EXISTS (SELECT 1 FROM USER_REPORTS T WHERE T.USER_GUID = V.USER_GUID AND T.REPORT_GUID = V.REPORT_GUID);

-- == admin UI (003) ==
-- The first administrator may order every report defined above (admin UI, Отчеты).
INSERT INTO USER_REPORTS (USER_GUID, REPORT_GUID) SELECT '00000000-0000-0000-0000-000000000001', R.GUID FROM RP_REPORTS R
	WHERE NOT EXISTS (SELECT 1 FROM USER_REPORTS U
		WHERE U.USER_GUID = '00000000-0000-0000-0000-000000000001' AND U.REPORT_GUID = R.GUID);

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

