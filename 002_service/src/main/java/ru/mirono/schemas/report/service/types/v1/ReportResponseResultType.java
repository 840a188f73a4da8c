/*
 * Holds the outcome of a report request as a required ResultType status and an optional link
 * string, which JAXB writes from the fields in result, URL order.
 */
package ru.mirono.schemas.report.service.types.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReportResponseResultType", propOrder = {
    "result",
    "url"
})
public class ReportResponseResultType {

    @XmlElement(required = true)
    protected ResultType result;
    // The Java field is url, but the XML element and the getURL/setURL accessors use URL.
    @XmlElement(name = "URL")
    protected String url;

    public ResultType getResult() {
        return result;
    }

    public void setResult(ResultType value) {
        this.result = value;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String value) {
        this.url = value;
    }

}
