/*
 * Holds an error report as three strings that JAXB reads and writes by field access, as the root
 * element fault, with child elements in the order errorCode, errorName, errorMessage.
 */
package ru.mirono.schemas.report.service.common.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultType", propOrder = {
    "errorCode",
    "errorName",
    "errorMessage"
})
@XmlRootElement(name = "fault")
public class FaultType {

    @XmlElement(required = true)
    protected String errorCode;
    @XmlElement(required = true)
    protected String errorName;
    // Unlike the first two fields, errorMessage is not marked required, so it may be left out of
    // the XML and then stays null after unmarshalling.
    protected String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String value) {
        this.errorCode = value;
    }

    public String getErrorName() {
        return errorName;
    }

    public void setErrorName(String value) {
        this.errorName = value;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String value) {
        this.errorMessage = value;
    }

}
