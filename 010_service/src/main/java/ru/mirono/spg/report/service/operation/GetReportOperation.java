/*
 * Handles the get-report web service call. It records the incoming request, checks it, prepares
 * report data and hands a report job to an executor, then answers with the report URL or a result
 * code. getReport drives the flow: storeRequest checks and persists the request,
 * ReportUtil.doReport builds the ReportData, and buildResponse assembles the reply and writes it
 * back onto the stored request. Result objects and business exceptions are created once in init
 * and reused by every call, so init must run before getReport. Failures become error results in
 * the response body; a failure in the error handling itself surfaces as a FaultResponse.
 */
package ru.mirono.spg.report.service.operation;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.xml.bind.JAXBException;
import javax.xml.ws.WebServiceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.core.task.TaskRejectedException;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import ru.mirono.schemas.report.service.common.v1.HeaderType;
import ru.mirono.schemas.report.service.common.v1.InitiatorType;
import ru.mirono.schemas.report.service.types.v1.GetReportRequestType;
import ru.mirono.schemas.report.service.types.v1.GetReportResponseType;
import ru.mirono.schemas.report.service.types.v1.ReportResponseResultType;
import ru.mirono.schemas.report.service.types.v1.ResultType;
import ru.mirono.schemas.report.service.v1.FaultResponse;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.report.RpHeaders;
import ru.mirono.spg.dbaccess.model.report.RpRepErrors;
import ru.mirono.spg.dbaccess.model.report.RpRequests;
import ru.mirono.spg.report.service.exception.ReportServiceException;
import ru.mirono.spg.report.service.util.ReportData;
import ru.mirono.spg.report.service.util.ReportServiceMessagesConstants.Common;
import ru.mirono.spg.report.service.util.ReportServiceMessagesConstants.GetReport;
import ru.mirono.spg.report.service.util.ReportServiceMessagesConstants.Request;
import ru.mirono.spg.report.service.util.ReportJob;
import ru.mirono.spg.report.service.util.ReportUtil;

@Component
public class GetReportOperation extends BaseOperation {

	private final static Logger logger = LoggerFactory
			.getLogger(GetReportOperation.class);

	/**
	 * Результат ответа - Успешная обработка запроса
	 */
	private ResultType RESPONSE_RESULT_STATUS_SUCCESS;

	/**
	 * Результат ответа - Системная ошибка
	 */
	private ResultType RESPONSE_RESULT_SYSTEM_EXCEPTION;

	/**
	 * Не типизированный сбой - Системная ошибка
	 */
	private FaultResponse FAULT_SYSTEM_EXCEPTION;

	/**
	 * запрос с таким идентификатором уже уже был обработан системой
	 */
	private ReportServiceException DUPLICATE_REQUEST_RESPONSE_RESULT;

	/**
	 * нарушение условия "Отправителем запроса может быть только ЕПШ'"
	 */
	private ReportServiceException WRONG_SENDER_RESPONSE_RESULT;

	/**
	 * ЕПШ недоступен
	 */
	private ReportServiceException SPG_NOT_ACTIVE_RESPONSE_RESULT;

	/**
	 * Задание формирования отчета отклонено исполнителем
	 */
	private ReportServiceException REPORT_JOB_REJECTED_RESPONSE_RESULT;

	/**
	 * Заголовок ЕПШ
	 */
	private InitiatorType spgSender;

	/**
	 * Контрагент ЕПШ
	 */
	private Partners spgMerchant;

	@Autowired
	private ReportUtil reportUtil;

	/**
	 * Runs each ReportJob; a rejection arrives as TaskRejectedException and is turned into the
	 * report-job-rejected result.
	 */
	@Autowired
	private TaskExecutor reportJobExecutor;

	@PostConstruct
	@Transactional
	public void init() {
		// The partner with id "SPG" is loaded once at startup for the sender header; its isActive
		// flag is read again per request in storeRequest, and init fails if the lookup returns null.
		spgMerchant = partnersDao.getById(Partners.SPG_MERCHANT);

		// Заголовок ЕПШ
		spgSender = new InitiatorType();
		spgSender.setId(spgMerchant.getPartnersKey());
		spgSender.setShortName(spgMerchant.getShortName());

		// Each cached value below is built from a stored error definition looked up by key. The
		// exception instances are thrown as-is by storeRequest and getReport, so the same object
		// and its result response serve every request.
		RESPONSE_RESULT_STATUS_SUCCESS = rpRepErrorsUtil
				.createResponseType(getRpRepError(Common.SUCCESS));

		RESPONSE_RESULT_SYSTEM_EXCEPTION = rpRepErrorsUtil
				.createResponseType(getRpRepError(GetReport.SYSTEM_EXCEPTION));

		FAULT_SYSTEM_EXCEPTION = rpRepErrorsUtil
				.createFault(getRpRepError(Common.FAULT_SYSTEM_EXCEPTION));

		DUPLICATE_REQUEST_RESPONSE_RESULT = rpRepErrorsUtil
				.createException(getRpRepError(GetReport.DUPLICATE_REQUEST));

		WRONG_SENDER_RESPONSE_RESULT = rpRepErrorsUtil
				.createException(getRpRepError(GetReport.WRONG_SENDER));

		SPG_NOT_ACTIVE_RESPONSE_RESULT = rpRepErrorsUtil
				.createException(getRpRepError(GetReport.SPG_NOT_ACTIVE));

		REPORT_JOB_REJECTED_RESPONSE_RESULT = rpRepErrorsUtil
				.createException(getRpRepError(GetReport.REPORT_JOB_REJECTED));
	}

	/**
	 * Запрос файла с выгрузкой карточек отчета
	 */
	@Transactional
	public GetReportResponseType getReport(
			GetReportRequestType getReportRequest, WebServiceContext context)
			throws FaultResponse {
		// The outer try catches failures raised while producing an error response in the inner
		// catch blocks, and any failure before the inner try, such as reading the request header.
		try {
			// Stays null until storeRequest succeeds. buildResponse persists only when it is
			// non-null, so a duplicate, wrong-sender or inactive rejection writes nothing and an
			// existing row with the same UUID is not overwritten.
			RpRequests requests = null;
			HeaderType requestHeader = getReportRequest.getRequestHeader();
			try {
				// получение строкового преставления запроса
				String requestString = (String) context.getMessageContext().get(
						Request.REQUEST_MESSAGE_CONTEXT_PARAM_NAME);
				// Checks and persistence come before any report work, so a rejected request never
				// reaches doReport or the executor.
				requests = storeRequest(requestHeader, requestString);

				ReportResponseResultType reportResultResponse = new ReportResponseResultType();
				ReportData reportData = reportUtil.doReport(getReportRequest,
						requests);
				try {
					// The response is built as soon as the executor accepts the job; the URL
					// returned comes from reportData, not from the job's outcome.
					reportJobExecutor.execute(new ReportJob(reportData));
				} catch (TaskRejectedException tre) {
					logger.error(tre.getMessage(), tre);
					throw REPORT_JOB_REJECTED_RESPONSE_RESULT;
				}
				reportResultResponse.setURL(reportData.getResponseURL());
				reportResultResponse.setResult(RESPONSE_RESULT_STATUS_SUCCESS);
				// Exceptions from this success-path buildResponse, such as JAXB serialisation
				// errors, fall into the generic catch below, which retries with the
				// system-exception result.
				return buildResponse(requestHeader,
						requests, null, reportResultResponse);
			} catch (ReportServiceException reportException) {
				logger.error(reportException.getMessage(), reportException);
				// A business rejection carries the ResultType to report; for example a repeated
				// UUID yields the duplicate-request result with requests still null.
				return buildResponse(requestHeader, requests,
						reportException.getResultResponse(), null);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				// Any other failure, including a null sender in the header or an error from
				// doReport, is answered with the system-exception result code rather than a fault.
				return buildResponse(requestHeader, requests,
						RESPONSE_RESULT_SYSTEM_EXCEPTION, null);
			}
		} catch (Exception ex) {
			// сбой при построении ответа - возвращается системная ошибка
			if (ex instanceof FaultResponse)
				throw (FaultResponse) ex;
			logger.error(ex.getMessage(), ex);
			// Reached when building the error response itself fails; the client then gets the
			// generic system fault instead of a response body.
			throw FAULT_SYSTEM_EXCEPTION;
		}
	}

	/**
	 * Сохранение запроса в базе данных в отдельной транзакции
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
	private RpRequests storeRequest(HeaderType requestHeader,
			String stringRequest) throws ReportServiceException {

		// Checks run in a fixed order (duplicate UUID, then sender identity, then partner
		// activity), and the first failing check decides which result is returned.
		String requestUUID = requestHeader.getHeaderUUID();
		// проверка существования запроса в базе с таким идентификатором
		RpRequests request = rpRequestsDao.getById(requestUUID);
		if (request != null) {
			logger.error(
					"Дублирующий запрос - запрос с идентификатором requestUUID='{}' уже был обработан системой.",
					requestUUID);
			throw DUPLICATE_REQUEST_RESPONSE_RESULT;
		}

		String senderId = requestHeader.getSender().getId();
		// проверка условия "Отправителем запроса может быть только ЕПШ”
		if (!Partners.SPG_MERCHANT.equals(senderId)) {
			logger.error(
					"Отправителем запроса может быть только ЕПШ. Отправитель - '{}'",
					senderId);
			throw WRONG_SENDER_RESPONSE_RESULT;
		}
		// проверка доступжности ЕПШ
		if (!partnersDao.getById(Partners.SPG_MERCHANT).isActive()) {
			// The activity flag tested above comes from a fresh lookup, not from the cached
			// spgMerchant, so a change to it is seen on the next request without re-running init.
			logger.error("ЕПШ временно недоступен");
			throw SPG_NOT_ACTIVE_RESPONSE_RESULT;
		}

		// The stored request keeps the raw message text, the header's creation time and the header
		// UUID, the same value the duplicate check above passes to getById.
		request = new RpRequests();
		request.setInsertDate(new java.util.Date());
		request.setCreateDateTime(DateUtils.toDate(requestHeader
				.getCreateDateTime()));
		request.setRequest(stringRequest);
		request.setGuid(requestUUID);
		request.makeGetReportType();

		// Request and header reference each other, and the header is attributed to the cached
		// partner loaded in init.
		RpHeaders headers = new RpHeaders();
		headers.setInsertDate(new java.util.Date());
		headers.setGuid(requestUUID);
		headers.setPartners(spgMerchant);
		headers.setRpRequests(request);
		request.setRpHeaders(headers);

		rpRequestsDao.save(request);
		rpHeadersDao.save(headers);
		return request;
	}

	/**
	 * Построение ответ об обработке запроса
	 */
	private GetReportResponseType buildResponse(HeaderType requestHeader,
			RpRequests requests, ResultType result,
			ReportResponseResultType reportResponseResult)
			throws JAXBException, IOException {

		// Echoes the request header and adds a fresh header with the current time, a random UUID
		// and the cached sender. On success the caller passes the full result with URL; on failure
		// it passes only a ResultType, which is wrapped below.
		GetReportResponseType response = new GetReportResponseType();
		// заголовок исходного запроса
		response.setRequestHeader(requestHeader);

		// заголовок ответа
		HeaderType responseHeader = new HeaderType();
		responseHeader.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
		responseHeader.setHeaderUUID(UUID.randomUUID().toString());
		responseHeader.setSender(spgSender);
		response.setResponseHeader(responseHeader);

		if (reportResponseResult == null) {
			reportResponseResult = new ReportResponseResultType();
			reportResponseResult.setResult(result);
		}
		response.setResponseResult(reportResponseResult);

		if (requests != null) {
			// The serialised response is stored on the request together with the result code and
			// update time, and the row is then updated.
			requests.setResponse(jaxbUtil.jaxbObjectToStr(reportObjectFactory
					.createGetReportResponse(response)));
			// The result code is parsed as an integer, e.g. code "0" gives new RpRepErrors(0); a
			// non-numeric code throws NumberFormatException and sends the call to the fallback
			// handling in getReport.
			requests.setRpRepErrors(new RpRepErrors(Integer
					.parseInt(reportResponseResult.getResult().getCode())));
			requests.setUpdateDate(new java.util.Date());
			rpRequestsDao.update(requests);

		}
		return response;
	}
}
