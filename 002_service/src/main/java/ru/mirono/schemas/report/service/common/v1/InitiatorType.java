/*
 * JAXB binding for the sender of a request or response. With field access, JAXB reads and writes
 * the two fields directly in the order id, shortName, and the accessors serve only Java code.
 */
package ru.mirono.schemas.report.service.common.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Отправитель запроса или ответа. Only the id is required; shortName may be left out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InitiatorType", propOrder = {
    "id",
    "shortName"
})
public class InitiatorType {

    // required = true makes the schema this binding describes demand the element; nothing in this
    // class checks it, so null can still be set.
    @XmlElement(required = true)
    protected String id;
    protected String shortName;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String value) {
        this.shortName = value;
    }

}
