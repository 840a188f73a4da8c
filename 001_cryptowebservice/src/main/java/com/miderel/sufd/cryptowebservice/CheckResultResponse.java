package com.miderel.sufd.cryptowebservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Result of a signature check. resultCode "VALID" means the signature is good; any other code
 * means it is not.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CheckResultResponse", namespace = "http://www.miderel.com/sufd/cryptoWebService", propOrder = {
    "resultCode"
})
public class CheckResultResponse {

    @XmlElement(required = true)
    protected String resultCode;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String value) {
        this.resultCode = value;
    }

}
