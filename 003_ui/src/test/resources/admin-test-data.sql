-- Test rows of the admin UI tests: payment methods, a user to block, three reports of the admin.
MERGE INTO PAYMENT_METHODS (GUID, NAME, WEIGHT, ACTIVE) KEY (GUID) VALUES
	('pm-card', 'Card', 1, 'Y'), ('pm-wallet', 'Wallet', 2, 'Y'), ('pm-cash', 'Cash', 3, 'N');
MERGE INTO USERS (GUID, LOGIN, PASSWORD, FIRST_NAME, LAST_NAME, ACTIVE, INSERT_DATE, LOGIN_ATTEMPTS, ROLE_CODE) KEY (GUID)
	VALUES ('test-user-locker', 'locker', '12648b386724f30220c7c011183e5e26', 'Ivan', 'Petrov', TRUE, CURRENT_TIMESTAMP, 0, 'OPERATOR');
MERGE INTO RP_RPR_TYPES (CODE, NAME) KEY (CODE) VALUES ('String', 'String'), ('IntervalDate', 'Period');
MERGE INTO RP_REPORTS (GUID, NAME, IS_ACTIVE, PATH, INSERT_DATE) KEY (GUID) VALUES
	('test-report', 'Payments', TRUE, 'reports/payments.jrxml', CURRENT_TIMESTAMP),
	('test-report-unknown', 'Unknown to the service', TRUE, 'reports/unknown.jrxml', CURRENT_TIMESTAMP),
	('test-report-numbers', 'By numbers', TRUE, 'reports/numbers.jrxml', CURRENT_TIMESTAMP);
MERGE INTO RP_REP_PARAMETERS (GUID, RPT_CODE, REP_GUID, NAME, LABEL, PATTERN, IS_REQUIRED) KEY (GUID) VALUES
	('test-param-period', 'IntervalDate', 'test-report', 'period', 'Period', NULL, TRUE),
	('test-param-code', 'String', 'test-report', 'code', 'Code', '[A-Z]+', FALSE),
	('test-param-numbers', 'ArrayNumber', 'test-report-numbers', 'numbers', 'Numbers', NULL, FALSE);
MERGE INTO USER_REPORTS (USER_GUID, REPORT_GUID) KEY (USER_GUID, REPORT_GUID) VALUES
	('00000000-0000-0000-0000-000000000001', 'test-report'),
	('00000000-0000-0000-0000-000000000001', 'test-report-unknown'),
	('00000000-0000-0000-0000-000000000001', 'test-report-numbers');
MERGE INTO PARTNERS (ID, TYPE, SHORT_NAME, NAME, ACTIVE, IS_CLARIFY_COMMISSION, IS_NOT_SEND_TO_AGGR, WEIGHT, INSERT_DATE, PROTOCOL)
	KEY (ID) VALUES ('PORTAL1', 'SRPR', 'Portal', 'Test portal', TRUE, FALSE, FALSE, -1, CURRENT_TIMESTAMP, 'DEFAULT');
