package ru.mirono.spg.report.service.operation;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.xml.bind.JAXBException;
import javax.xml.ws.WebServiceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

import ru.mirono.schemas.report.service.common.v1.HeaderType;
import ru.mirono.schemas.report.service.common.v1.InitiatorType;
import ru.mirono.schemas.report.service.types.v1.GetReportListRequestType;
import ru.mirono.schemas.report.service.types.v1.GetReportListResponseType;
import ru.mirono.schemas.report.service.types.v1.ReportListResponseResultType;
import ru.mirono.schemas.report.service.types.v1.ReportListType;
import ru.mirono.schemas.report.service.types.v1.ReportType;
import ru.mirono.schemas.report.service.types.v1.ResultType;
import ru.mirono.schemas.report.service.v1.FaultResponse;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.report.RpHeaders;
import ru.mirono.spg.dbaccess.model.report.RpRepErrors;
import ru.mirono.spg.dbaccess.model.report.RpReports;
import ru.mirono.spg.dbaccess.model.report.RpRequests;
import ru.mirono.spg.report.service.exception.ReportServiceException;
import ru.mirono.spg.report.service.util.ReportServiceMessagesConstants.Common;
import ru.mirono.spg.report.service.util.ReportServiceMessagesConstants.GetReportList;
import ru.mirono.spg.report.service.util.ReportServiceMessagesConstants.Request;

/**
 * Реализация операции получения списка отчетов
 */
@Component
public class GetReportListOperation extends BaseOperation {
    /**
     * Логгер
     */
    private static final Logger logger = LoggerFactory.getLogger(GetReportListOperation.class);

    /**
     * Количество отчетов в листе вывода
     */
    private static final int REPORT_COUNT_ON_PAGE = 100;

    /**
     * Результат выполнения операции ('Успешное выполнение запроса')
     */
    private ResultType RESPONSE_RESULT_STATUS_SUCCESS;

    /**
     * Результат выполнения операции ('Системная ошибка')
     */
    private ResultType RESPONSE_RESULT_SYSTEM_EXCEPTION;

    /**
     * Информация об ошибке системной операции ('Системная ошибка')
     */
    private FaultResponse FAULT_SYSTEM_EXCEPTION;

    /**
     * Бизнес исключение ('Дублирующий запрос - запрос с идентификатором requestUUID уже был обработан системой.')
     */
    private ReportServiceException DUPLICATE_REQUEST_RESPONSE_RESULT;

    /**
     * Бизнес исключение ('Отправителем запроса может быть только ЕПШ')
     */
    private ReportServiceException WRONG_SENDER_RESPONSE_RESULT;

    /**
     * Бизнес исключение ('ЕПШ временно недоступен')
     */
    private ReportServiceException SPG_NOT_ACTIVE_RESPONSE_RESULT;

    /**
     * Модель отправителя - ЕПШ
     */
    private InitiatorType spgSender;

    /**
     * Системный мерчант ЕПШ
     */
    private Partners spgMerchant;

    /**
     * Runs once at startup. It loads the SPG partner and the results for codes 0, 10004, 90001 and
     * 10005 to 10007. The fault and exceptions are single shared instances thrown on every
     * matching request, so their content must not be changed per request. The active check in
     * storeRequest reads the partner again for each request.
     */
    @PostConstruct
    @Transactional
    public void init() {
        spgMerchant = partnersDao.getById(Partners.SPG_MERCHANT);
        spgSender = new InitiatorType();
        spgSender.setId(spgMerchant.getPartnersKey());
        spgSender.setShortName(spgMerchant.getShortName());

        RESPONSE_RESULT_STATUS_SUCCESS = rpRepErrorsUtil.createResponseType(getRpRepError(Common.SUCCESS));
        RESPONSE_RESULT_SYSTEM_EXCEPTION = rpRepErrorsUtil.createResponseType(getRpRepError(GetReportList.SYSTEM_EXCEPTION));
        FAULT_SYSTEM_EXCEPTION = rpRepErrorsUtil.createFault(getRpRepError(Common.FAULT_SYSTEM_EXCEPTION));
        DUPLICATE_REQUEST_RESPONSE_RESULT = rpRepErrorsUtil.createException(getRpRepError(GetReportList.DUPLICATE_REQUEST));
        WRONG_SENDER_RESPONSE_RESULT = rpRepErrorsUtil.createException(getRpRepError(GetReportList.WRONG_SENDER));
        SPG_NOT_ACTIVE_RESPONSE_RESULT = rpRepErrorsUtil.createException(getRpRepError(GetReportList.SPG_NOT_ACTIVE));
    }

    /**
     * Метод получения списка отчетов
     *
     * @param getReportListRequest запрос на получение списка отчетов
     * @param context              контекст веб-сервиса, содержит исходный текст запроса
     * @return ответ на запрос по получению списка отчетов
     * @throws FaultResponse если не удалось обработать запрос
     */
    @Transactional
    public GetReportListResponseType getReportList(GetReportListRequestType getReportListRequest, WebServiceContext context) throws FaultResponse {
        // There are two levels. The inner block turns any failure into a normal response carrying
        // an error result. The outer block catches failures while building that response and
        // answers with the shared system fault.
        try {
            RpRequests requests = null;
            HeaderType requestHeader = getReportListRequest.getRequestHeader();
            try {
                // Raw request text from the message context. If the key is absent, null is stored
                // as the request text.
                String requestString = (String) context.getMessageContext().get(Request.REQUEST_MESSAGE_CONTEXT_PARAM_NAME);

                /* Записываем запрос в БД */
                requests = storeRequest(requestHeader, requestString);

                List<RpReports> reports = rpReportsDao.findAllActiveByPaging(getReportListRequest.getBlockNumber(), REPORT_COUNT_ON_PAGE);
                ReportListResponseResultType reportResultResponse = new ReportListResponseResultType();
                reportResultResponse.setResult(RESPONSE_RESULT_STATUS_SUCCESS);
                // An empty or null page still gets the success result, just without a reports
                // element.
                if (!CollectionUtils.isEmpty(reports)) {
                    final ReportListType reportList = new ReportListType();
                    reportResultResponse.setReports(reportList);

                    List<ReportType> reportsJaxb = reportList.getReport();
                    for (RpReports report : reports) {
                        reportsJaxb.add(mapper.map(report, ReportType.class));
                    }
                }
                // result is null here because reportResultResponse already carries the success
                // result.
                return buildResponse(requestHeader, requests, null, reportResultResponse);
            } catch (ReportServiceException me) {
                logger.error(me.getMessage(), me);
                // requests is still null when storeRequest threw, so duplicate, wrong-sender and
                // inactive rejections are not recorded in the database.
                return buildResponse(requestHeader, requests, me.getResultResponse(), null);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return buildResponse(requestHeader, requests, RESPONSE_RESULT_SYSTEM_EXCEPTION, null);
            }
        } catch (Exception ex) {
            // FaultResponse is passed on as is; anything else becomes the shared system fault.
            if (ex instanceof FaultResponse) {
                throw (FaultResponse) ex;
            }
            logger.error(ex.getMessage(), ex);
            throw FAULT_SYSTEM_EXCEPTION;
        }
    }

    /**
     * Фиксация запроса в отдельной транзакции
     *
     * @param requestHeader заголовок запроса
     * @param stringRequest исходный текст запроса
     * @return сохраненное представление запроса в БД
     * @throws ReportServiceException при дублирующем запросе, неверном отправителе или недоступности ЕПШ
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = {Exception.class})
    private RpRequests storeRequest(HeaderType requestHeader, String stringRequest) throws ReportServiceException {
        // Checks run in order: duplicate UUID, then sender, then SPG active. The first failure
        // wins, and nothing is saved before all checks pass.
        String requestUUID = requestHeader.getHeaderUUID();
        RpRequests requests = rpRequestsDao.getById(requestUUID);

        if (requests != null) {
            // Дублирующий запрос
            logger.error("Дублирующий запрос - запрос с идентификатором requestUUID='{}' уже был обработан системой.", requestUUID);
            throw DUPLICATE_REQUEST_RESPONSE_RESULT;
        }

        String senderId = requestHeader.getSender().getId();
        // Only the exact id "SPG" is accepted; a null id is rejected. A missing sender element
        // raises NullPointerException, which the caller turns into a system error result.
        if (!Partners.SPG_MERCHANT.equals(senderId)) {
            // Отправителем запроса может быть только ЕПШ
            logger.error("Отправителем запроса может быть только ЕПШ. Отправитель - '{}'", senderId);
            throw WRONG_SENDER_RESPONSE_RESULT;
        }

        if (!partnersDao.getById(Partners.SPG_MERCHANT).isActive()) {
            // ЕПШ временно недоступен
            logger.error("ЕПШ временно недоступен");
            throw SPG_NOT_ACTIVE_RESPONSE_RESULT;
        }

        /* Сохраняем запрос и заголовок в БД */
        requests = new RpRequests();
        requests.setInsertDate(new Date());
        requests.setCreateDateTime(DateUtils.toDate(requestHeader.getCreateDateTime()));
        requests.setRequest(stringRequest);
        requests.setGuid(requestUUID);
        requests.makeGetReportListType();

        final RpHeaders headers = new RpHeaders();
        headers.setInsertDate(new Date());
        headers.setGuid(requestUUID);
        headers.setPartners(spgMerchant);
        headers.setRpRequests(requests);
        // The link is set both ways. requests is saved first because headers refers to it.
        requests.setRpHeaders(headers);

        rpRequestsDao.save(requests);
        rpHeadersDao.save(headers);
        return requests;
    }

    /**
     * Метод построения ответа для пользователя
     *
     * @param requestHeader     заголовок запроса
     * @param requests          представление запроса в БД
     * @param result            результат выполения запроса
     * @param reportListResponseResult результат со списком отчетов; если null, создается из result
     * @return оответ для пользователя
     * @throws JAXBException ошибка маршаллинга обектов
     */
    private GetReportListResponseType buildResponse(HeaderType requestHeader, RpRequests requests, ResultType result, ReportListResponseResultType reportListResponseResult)
            throws JAXBException, IOException {

        GetReportListResponseType response = new GetReportListResponseType();
        response.setRequestHeader(requestHeader);

        HeaderType responseHeader = new HeaderType();
        responseHeader.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
        // Every response gets a fresh random UUID, while the request header is echoed back
        // unchanged.
        responseHeader.setHeaderUUID(UUID.randomUUID().toString());
        responseHeader.setSender(spgSender);
        response.setResponseHeader(responseHeader);

        // Error paths pass only result; the wrapper is built here so every response carries a
        // result.
        if (reportListResponseResult == null) {
            reportListResponseResult = new ReportListResponseResultType();
            reportListResponseResult.setResult(result);
        }

        response.setResponseResult(reportListResponseResult);

        if (requests != null) {
            requests.setResponse(jaxbUtil.jaxbObjectToStr(reportObjectFactory.createGetReportListResponse(response)));
            // The result code is stored as an integer, so a non-numeric code throws
            // NumberFormatException here.
            requests.setRpRepErrors(new RpRepErrors(Integer.parseInt(reportListResponseResult.getResult().getCode())));
            requests.setUpdateDate(new Date());
            rpRequestsDao.update(requests);
        }

        return response;
    }
}
