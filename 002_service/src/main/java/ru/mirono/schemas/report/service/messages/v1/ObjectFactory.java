/*
 * Registers the four top-level message elements of the report service so that JAXB can marshal and
 * unmarshal them: getReportRequest, getReportResponse, getReportListRequest and
 * getReportListResponse. Each factory method wraps a payload object from the types package in a
 * JAXBElement with a fixed qualified name, because those types carry no root-element annotation of
 * their own. A caller builds the payload, passes it here, and hands the returned element to a
 * Marshaller. When reading, JAXB uses the @XmlElementDecl annotations to map each element name
 * back to its type.
 */
package ru.mirono.schemas.report.service.messages.v1;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

import ru.mirono.schemas.report.service.types.v1.GetReportListRequestType;
import ru.mirono.schemas.report.service.types.v1.GetReportListResponseType;
import ru.mirono.schemas.report.service.types.v1.GetReportRequestType;
import ru.mirono.schemas.report.service.types.v1.GetReportResponseType;

@XmlRegistry
public class ObjectFactory {

    private static final QName _GetReportResponse_QNAME = new QName("http://schemas.mirono.ru/report/service/messages/v1", "getReportResponse");
    private static final QName _GetReportListResponse_QNAME = new QName("http://schemas.mirono.ru/report/service/messages/v1", "getReportListResponse");
    private static final QName _GetReportListRequest_QNAME = new QName("http://schemas.mirono.ru/report/service/messages/v1", "getReportListRequest");
    private static final QName _GetReportRequest_QNAME = new QName("http://schemas.mirono.ru/report/service/messages/v1", "getReportRequest");

    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = "http://schemas.mirono.ru/report/service/messages/v1", name = "getReportResponse")
    public JAXBElement<GetReportResponseType> createGetReportResponse(GetReportResponseType value) {
        return new JAXBElement<GetReportResponseType>(_GetReportResponse_QNAME, GetReportResponseType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.mirono.ru/report/service/messages/v1", name = "getReportListResponse")
    public JAXBElement<GetReportListResponseType> createGetReportListResponse(GetReportListResponseType value) {
        return new JAXBElement<GetReportListResponseType>(_GetReportListResponse_QNAME, GetReportListResponseType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.mirono.ru/report/service/messages/v1", name = "getReportListRequest")
    public JAXBElement<GetReportListRequestType> createGetReportListRequest(GetReportListRequestType value) {
        return new JAXBElement<GetReportListRequestType>(_GetReportListRequest_QNAME, GetReportListRequestType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.mirono.ru/report/service/messages/v1", name = "getReportRequest")
    public JAXBElement<GetReportRequestType> createGetReportRequest(GetReportRequestType value) {
        return new JAXBElement<GetReportRequestType>(_GetReportRequest_QNAME, GetReportRequestType.class, null, value);
    }

}
