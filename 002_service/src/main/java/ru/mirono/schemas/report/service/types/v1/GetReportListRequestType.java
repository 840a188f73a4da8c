/*
 * Carries a report-list request for JAXB: the header, a blockNumber and an optional XML digital
 * signature, written in that order.
 */
package ru.mirono.schemas.report.service.types.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3._2000._09.xmldsig.SignatureType;

import ru.mirono.schemas.report.service.common.v1.HeaderType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReportListRequestType", propOrder = {
    "requestHeader",
    "blockNumber",
    "signature"
})
public class GetReportListRequestType {

    @XmlElement(required = true)
    protected HeaderType requestHeader;
    // The defaultValue of 1 is schema metadata, not an initializer: the field is a primitive int,
    // so a new object, or one read from XML without this element, holds 0.
    @XmlElement(defaultValue = "1")
    protected int blockNumber;
    // Signature belongs to the XML-DSig namespace, not to this package's, so its element name and
    // namespace are spelled out here.
    @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
    protected SignatureType signature;

    public HeaderType getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(HeaderType value) {
        this.requestHeader = value;
    }

    public int getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(int value) {
        this.blockNumber = value;
    }

    public SignatureType getSignature() {
        return signature;
    }

    public void setSignature(SignatureType value) {
        this.signature = value;
    }

}
