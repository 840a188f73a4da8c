/*
 * Carries a report-list response: the response header, an optional request header, the result and
 * an optional signature, written in that order. The request header is not marked required, so it
 * may be absent and read back as null. responseResult holds a ReportListResponseResultType, whose
 * own fields carry the outcome and, optionally, the list of reports.
 */
package ru.mirono.schemas.report.service.types.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3._2000._09.xmldsig.SignatureType;

import ru.mirono.schemas.report.service.common.v1.HeaderType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReportListResponseType", propOrder = {
    "responseHeader",
    "requestHeader",
    "responseResult",
    "signature"
})
public class GetReportListResponseType {

    @XmlElement(required = true)
    protected HeaderType responseHeader;
    protected HeaderType requestHeader;
    @XmlElement(required = true)
    protected ReportListResponseResultType responseResult;
    // Bound to the Signature element of the XML-DSig namespace rather than to a local name.
    @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
    protected SignatureType signature;

    public HeaderType getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(HeaderType value) {
        this.responseHeader = value;
    }

    public HeaderType getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(HeaderType value) {
        this.requestHeader = value;
    }

    public ReportListResponseResultType getResponseResult() {
        return responseResult;
    }

    public void setResponseResult(ReportListResponseResultType value) {
        this.responseResult = value;
    }

    public SignatureType getSignature() {
        return signature;
    }

    public void setSignature(SignatureType value) {
        this.signature = value;
    }

}
