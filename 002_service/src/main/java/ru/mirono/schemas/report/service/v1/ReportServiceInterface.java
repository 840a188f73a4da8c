/*
 * Service endpoint interface for two SOAP operations, getReportList and getReport. Each takes one
 * request object and returns one response object. With the BARE parameter style, each object is
 * the entire message body element, named by the WebParam and WebResult annotations in the messages
 * namespace. Clients obtain an implementation from ReportService.getReportServicePort. Either call
 * can throw FaultResponse when the service answers with a fault.
 */
package ru.mirono.schemas.report.service.v1;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.w3._2000._09.xmldsig.ObjectFactory;

import ru.mirono.schemas.report.service.types.v1.GetReportListRequestType;
import ru.mirono.schemas.report.service.types.v1.GetReportListResponseType;
import ru.mirono.schemas.report.service.types.v1.GetReportRequestType;
import ru.mirono.schemas.report.service.types.v1.GetReportResponseType;

/**
 * Сервис получения реестров (отчетов)
 * 
 */
@WebService(name = "ReportServiceInterface", targetNamespace = "http://schemas.mirono.ru/report/service/v1")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    // The XML signature ObjectFactory is imported by its simple name, so the other three factories
    // need fully qualified names to avoid the clash. Listing all four lets the JAXB context bind
    // their classes too.
    ObjectFactory.class,
    ru.mirono.schemas.report.service.common.v1.ObjectFactory.class,
    ru.mirono.schemas.report.service.messages.v1.ObjectFactory.class,
    ru.mirono.schemas.report.service.types.v1.ObjectFactory.class
})
public interface ReportServiceInterface {


    /**
     * Получение списка реестров
     * 
     * @param getReportListRequest
     * @return
     *     returns ru.mirono.schemas.report.service.types.v1.GetReportListResponseType
     * @throws FaultResponse
     */
    @WebMethod(action = "getReportList")
    @WebResult(name = "getReportListResponse", targetNamespace = "http://schemas.mirono.ru/report/service/messages/v1", partName = "getReportListResponse")
    public GetReportListResponseType getReportList(
            @WebParam(name = "getReportListRequest", targetNamespace = "http://schemas.mirono.ru/report/service/messages/v1", partName = "getReportListRequest")
            GetReportListRequestType getReportListRequest)
        throws FaultResponse
    ;

    /**
     * Заказ реестра
     * 
     * @param getReportRequest
     * @return
     *     returns ru.mirono.schemas.report.service.types.v1.GetReportResponseType
     * @throws FaultResponse
     */
    @WebMethod(action = "getReport")
    @WebResult(name = "getReportResponse", targetNamespace = "http://schemas.mirono.ru/report/service/messages/v1", partName = "getReportResponse")
    public GetReportResponseType getReport(
            @WebParam(name = "getReportRequest", targetNamespace = "http://schemas.mirono.ru/report/service/messages/v1", partName = "getReportRequest")
            GetReportRequestType getReportRequest)
        throws FaultResponse
    ;

}
