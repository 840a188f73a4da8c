package ru.mirono.spg.report.service.util;

/**
 * Result codes returned by the report service. Each group uses its own range. Common codes are 0
 * for success and 90001–90004 for faults. GetReportList uses 10004–10007. GetReport codes are
 * grouped by stage: 20004–20009 while a request is being accepted, 20101–20102 while it is being
 * executed, and 20201–20205 while report parameters are validated. The same kind of fault has a
 * different code in each method. For example, a duplicate request is 10005 in GetReportList and
 * 20005 in GetReport, and the final digit matches across these two groups for codes 4 to 7. New
 * codes should stay within their group's range, so the stage or method can still be read from the
 * code. Signature holds the string expected from signature validation on success. Request holds
 * the name of the message context parameter holding the incoming request string.
 */
public interface ReportServiceMessagesConstants {
	
	/**
	 * Коды общих ответов
	 */
	public static class Common {
		/**
		 * Код успеха
		 */
		public static final int SUCCESS = 0;
		/**
		 * код ошибки - внутренняя ошибка. сохранение в АС СПГ не выполнено, но в целом сервис работоспособен.
		 */
		public static final int FAULT_SYSTEM_EXCEPTION = 90001;
		/**
		 * 	код ошибки - ошибка валидации. сохранение в АС СПГ не выполнено, но в целом сервис работоспособен.
		 */
		public static final int FAULT_VALIDATION_EXCEPTION = 90002;
		/**
		 * код ошибки - некорректная подпись XML–пакета. сохранение в АС СПГ не выполнено, но в целом сервис работоспособен.
		 */
		public static final int FAULT_SIGNATURE_EXCEPTION = 90003;
		/**
		 * код ошибки - ошибка SOAP-преобразования. сохранение в АС СПГ не выполнено, но в целом сервис работоспособен.
		 */
		public static final int FAULT_SOAP_EXCEPTION = 90004;
	}
	
	/**
	 * Коды ответов метода GetReportList
	 */
	public static class GetReportList {
		/**
		 * Внутренняя ошибка. Сохранение в АС СПГ не выполнено, но в целом сервис работоспособен.
		 */
		public static final int SYSTEM_EXCEPTION = 10004;
		/**
		 * Дублирование запроса. Сведения о выполнении запроса с указанным идентификатором (элемент RequestID)
		 * уже имеются в АС СПГ .
		 */
		public static final int DUPLICATE_REQUEST = 10005;
		/**
		 * Отправитель не имеет прав на получение списка доступных отчетов. Сохранение в АС СПГ не выполнено,
		 * но в целом сервис работоспособен.
		 */
		public static final int WRONG_SENDER = 10006;
		/**
		 * Сервис заблокирован. Сохранение в АС СПГ не выполнено, но в целом сервис работоспособен.
		 */
		public static final int SPG_NOT_ACTIVE = 10007;
	}
	
	/**
	 * Коды ошибок метода GetReport с группировкой по признаку возникновения: на этапе приема запроса,
	 * на этапе выполнения запроса, на этапе валидации параметров отчета
	 */
	public static class GetReport {
		//коды ответа на этапе приема запроса на выполнение отчета
		/**
		 * Внутренняя ошибка. Запрос не сохранен в АС СПГ, но в целом сервис работоспособен.
		 */
		public static final int SYSTEM_EXCEPTION = 20004;
		/**
		 * Дублирование запроса. Сведения о выполнении запроса с указанным идентификатором (элемент RequestID)
		 * уже имеются в АС СПГ .
		 */
		public static final int DUPLICATE_REQUEST = 20005;
		/**
		 * Предок отправителя не входит в список отправителей, имеющих права на получение запрашиваемого отчета.
		 * Запрос не сохранен в АС СПГ , но в целом сервис работоспособен.
		 */
		public static final int WRONG_SENDER = 20006;
		/**
		 * Сервис заблокирован. Запрос не сохранен в АС СПГ, но в целом сервис работоспособен.
		 */
		public static final int SPG_NOT_ACTIVE = 20007;
		/**
		 * Файл отчета не найден.
		 */
		public static final int REPORT_FILE_NOT_FOUND = 20008;
		/**
		 * Результат отклонения запроса на выполнения отчета. Запрос не сохранен в АС СПГ, но в целом сервис 
		 * работоспособен.
		 */
		public static final int REPORT_JOB_REJECTED = 20009;
		
		//Коды ответа на этапе выполнения запроса на генерацию отчета
		/**
		 * Cведения об отчете с логическим ключом, указанным в GetReportRequest/ReportName, не хранятся в 
		 * АС СПГ. Запрос не сохранен в АС СПГ, но в целом сервис работоспособен.
		 */
		public static final int REPORT_NOT_FOUND = 20101;
		/**
		 * Результат отклонения запроса - заблокирован отчет с логическим ключом, указанным в дочернем
		 * элементе ReportName корневого элемента ReportRequestInfo.
		 */
		public static final int REPORT_NOT_ACTIVE = 20102;
		
		//Коды ответа на этапе выполнения запроса на стадии валидации параметров отчета
		/**
		 * Для выполнения отчета с логическим ключом, указанным в GetReportRequest/ReportName, значения
		 * параметров передавать не нужно. Запрос не сохранен в АС СПГ, но в целом сервис работоспособен.
		 */
		public static final int REPORT_PARAMS_NOT_NECESSARY = 20201;
		/**
		 * Значение параметра с логическим ключом, равном значению дочернего числового элемента Report/
		 * ParameterName/Global/Id, является обязательным. Запрос не сохранен в АС СПГ, но в целом сервис
		 * работоспособен.
		 */
		public static final int REPORT_PARAM_REQUIRED = 20202;
		/**
		 * Значение параметра с логическим ключом, равном значению дочернего элемента Report/ParameterName/
		 * Global/Id, указано не в соответствии с типом, объявленным для данного параметра.
		 * Запрос не сохранен в АС СПГ, но в целом сервис работоспособен.
		 */
		public static final int REPORT_PARAM_WRONG_TYPE = 20203;
		/**
		 * Значение параметра с логическим ключом, равном значению дочернего элемента Report/ParameterName/
		 * Global/Id, указано не в соответствии с шаблоном, объявленным для данного параметра. Запрос не
		 * сохранен в АС СПГ, но в целом сервис работоспособен.
		 */
		public static final int REPORT_PARAM_PATTERN_EXCEPTION = 20204;
		/**
		 * Идентификатор параметра не указан или содержит пробелы перед и/или после значимого
		 * содержимого. Запрос не сохранен в АС СПГ, но в целом сервис работоспособен.
		 */
		public static final int REPORT_PARAM_NAME_CAN_NOT_BE_DETERMINED = 20205;
	}
	
	/**
	 * Cправочник констант, используемых при валидации подписи
	 */
	public static class Signature{
		/**
		 * Значение, которое должно приходить на ответ валидации подписи сообщения
		 */
		public static final String SIGNATURE_RESPONSE_SUCCESS = "VALID";
	}
	
	/**
	 * Cправочник констант, используемых при обращении к заголовку запроса
	 */
	public static class Request{
		/**
		 * Имя параметра, в котором хранится строка запроса на входе в сервис
		 */
		public static final String REQUEST_MESSAGE_CONTEXT_PARAM_NAME = "requestString";
	}
}
