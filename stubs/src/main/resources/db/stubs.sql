-- Заглушки (stand-ins) внешних систем: партнеры ЕПШ, указывающие на заглушки (http://localhost:8090).
-- Выполняется программой stubs после схемы и основных данных (db/seed.sql) при каждом запуске:
-- вставляются только отсутствующие строки.

-- Способы оплаты; веса подряд: интерфейс администратора перемещает способ, меняя вес с соседним (вес ± 1)
INSERT INTO PAYMENT_METHODS (GUID, NAME, WEIGHT, ACTIVE) SELECT * FROM (VALUES
	('5b0e7c1e-0000-4000-8000-000000000001', 'Банковская карта', 2, 'Y'),
	('5b0e7c1e-0000-4000-8000-000000000002', 'e-Moscow', 1, 'Y')) V(GUID, NAME, WEIGHT, ACTIVE)
	WHERE NOT EXISTS (SELECT 1 FROM PAYMENT_METHODS T WHERE T.GUID = V.GUID);

-- Портал (сервис поставщика услуг), ППС по протоколам PROTOCOL, BANKMOSCOW и RURU, ИС рассылки уведомлений,
-- платежный брокер (только отправляет registerPayment, адреса сервиса не имеет).
-- Адрес e-Moscow и Банка Москвы несет идентификатор ППС для обратного вызова /paymentHandler.html.
INSERT INTO PARTNERS (ID, TYPE, SHORT_NAME, NAME, ACTIVE, IS_CLARIFY_COMMISSION, IS_NOT_SEND_TO_AGGR,
		SERVICE_ENDPOINT_URL, WEIGHT, INSERT_DATE, PROTOCOL, PAYMENT_METHOD_GUID, BIK)
	SELECT * FROM (VALUES
	('TESTPORTAL', 'SRPR', 'Тестовый портал', 'Тестовый портал (заглушка)', TRUE, FALSE, FALSE,
		'http://localhost:8090/services/ServiceProviderService', 0, CURRENT_TIMESTAMP, NULL, NULL, NULL),
	('TESTBANK', 'ACQR', 'Тестовый банк', 'Тестовый банк (заглушка ППС)', TRUE, TRUE, FALSE,
		'http://localhost:8090/services/AcquirerService', 30, CURRENT_TIMESTAMP, 'PROTOCOL',
		'5b0e7c1e-0000-4000-8000-000000000001', '044525999'),
	('BANKMOSCOW', 'ACQR', 'Банк Москвы', 'Банк Москвы (заглушка)', TRUE, FALSE, FALSE,
		'http://localhost:8090/bankmoscow/pay.html?acquirerId=BANKMOSCOW', 20, CURRENT_TIMESTAMP, 'BANKMOSCOW',
		'5b0e7c1e-0000-4000-8000-000000000001', '044525888'),
	('EMOSCOW', 'ACQR', 'e-Moscow', 'e-Moscow (заглушка)', TRUE, FALSE, FALSE,
		'http://localhost:8090/emoscow/pay.html?acquirerId=EMOSCOW', 10, CURRENT_TIMESTAMP, 'RURU',
		'5b0e7c1e-0000-4000-8000-000000000002', NULL),
	('TESTNOTIFY', 'ISRU', 'Тестовая ИС уведомлений', 'ИС рассылки уведомлений (заглушка)', TRUE, FALSE, FALSE,
		'http://localhost:8090/services/NotificationService', 0, CURRENT_TIMESTAMP, NULL, NULL, NULL),
	('TESTBROKER', 'PMBR', 'Тестовый брокер', 'Платежный брокер (заглушка)', TRUE, FALSE, FALSE,
		NULL, 0, CURRENT_TIMESTAMP, NULL, NULL, NULL))
	V(ID, TYPE, SHORT_NAME, NAME, ACTIVE, IS_CLARIFY_COMMISSION, IS_NOT_SEND_TO_AGGR, SERVICE_ENDPOINT_URL,
		WEIGHT, INSERT_DATE, PROTOCOL, PAYMENT_METHOD_GUID, BIK)
	WHERE NOT EXISTS (SELECT 1 FROM PARTNERS T WHERE T.ID = V.ID);

-- БИК банка плательщика для Банка Москвы
INSERT INTO PARTNER_BANK_SETTINGS (ID, BIK) SELECT 'BANKMOSCOW', '044525888' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM PARTNER_BANK_SETTINGS WHERE ID = 'BANKMOSCOW');

-- Ключи ТСП в Банке Москвы для получателя из примера 007_merchant/examples/registerPayment.xml: ИНН 7727406020,
-- КПП 770801001, КБК 18210803010011000110, ОКАТО 45000000 (KEY_MD5 - MD5 этих значений подряд).
-- Заглушка банка находит ключ по MERCHANT и TERMINAL.
INSERT INTO EXT_PROTOCOL_SETTINGS (KEY_MD5, NAME, INN, KPP, KBK, OKATO, BM_MAC_KEY, BM_CLIENT_ID,
		BM_CLIENT_TERMINAL, BM_CLIENT_NAME)
	SELECT 'c32643de9878e1ae861764a838e99cc8', 'УФК по г. Москве', '7727406020', '770801001',
		'18210803010011000110', '45000000', 'AA9835B4608367E15E16C942A266E9F9A2C18284', 'SPG0001',
		'79036777', 'Test payee' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM EXT_PROTOCOL_SETTINGS WHERE KEY_MD5 = 'c32643de9878e1ae861764a838e99cc8');
