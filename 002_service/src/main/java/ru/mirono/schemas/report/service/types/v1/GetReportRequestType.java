/*
 * Carries a request for one report: the header, the report's UUID as a string, optional
 * parameters, the requested output format and an optional signature, written in that order.
 * reportParameters holds a ReportParameterListType, whose parameter list is created on first
 * access, and format is limited to the ReportFormat constants.
 */
package ru.mirono.schemas.report.service.types.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3._2000._09.xmldsig.SignatureType;

import ru.mirono.schemas.report.service.common.v1.HeaderType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReportRequestType", propOrder = {
    "requestHeader",
    "reportUUID",
    "reportParameters",
    "format",
    "signature"
})
public class GetReportRequestType {

    @XmlElement(required = true)
    protected HeaderType requestHeader;
    @XmlElement(required = true)
    protected String reportUUID;
    // Optional; it is null when the element is absent, and then no parameter list exists to read.
    protected ReportParameterListType reportParameters;
    // Written as the enum constant's name, so the XML value must be one of HTML, PDF, EXCEL, XLSX
    // or WORD.
    @XmlElement(required = true)
    protected ReportFormat format;
    @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
    protected SignatureType signature;

    public HeaderType getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(HeaderType value) {
        this.requestHeader = value;
    }

    public String getReportUUID() {
        return reportUUID;
    }

    public void setReportUUID(String value) {
        this.reportUUID = value;
    }

    public ReportParameterListType getReportParameters() {
        return reportParameters;
    }

    public void setReportParameters(ReportParameterListType value) {
        this.reportParameters = value;
    }

    public ReportFormat getFormat() {
        return format;
    }

    public void setFormat(ReportFormat value) {
        this.format = value;
    }

    public SignatureType getSignature() {
        return signature;
    }

    public void setSignature(SignatureType value) {
        this.signature = value;
    }

}
