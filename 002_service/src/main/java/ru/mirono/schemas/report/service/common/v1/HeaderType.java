/*
 * Describes a message header for JAXB: a creation timestamp and a sender written as child elements
 * in that order, plus a headerUUID carried as an XML attribute rather than an element. The request
 * and response types in the types package embed it as their requestHeader and responseHeader.
 */
package ru.mirono.schemas.report.service.common.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HeaderType", propOrder = {
    "createDateTime",
    "sender"
})
public class HeaderType {

    @XmlElement(required = true)
    protected XMLGregorianCalendar createDateTime;
    @XmlElement(required = true)
    protected InitiatorType sender;
    // The required flag only describes the XML; the setter is a plain assignment and accepts null.
    @XmlAttribute(name = "headerUUID", required = true)
    protected String headerUUID;

    public XMLGregorianCalendar getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(XMLGregorianCalendar value) {
        this.createDateTime = value;
    }

    public InitiatorType getSender() {
        return sender;
    }

    public void setSender(InitiatorType value) {
        this.sender = value;
    }

    public String getHeaderUUID() {
        return headerUUID;
    }

    public void setHeaderUUID(String value) {
        this.headerUUID = value;
    }

}
