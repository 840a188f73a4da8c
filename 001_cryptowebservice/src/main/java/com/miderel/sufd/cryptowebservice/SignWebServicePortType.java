package com.miderel.sufd.cryptowebservice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Сервис формирования и проверки ЭЦП XML-документов.
 * 
 */
@WebService(name = "SignWebServicePortType", targetNamespace = "http://www.miderel.com/sufd/cryptoWebService")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface SignWebServicePortType {


    /**
     * Проверка ЭЦП XML-документа
     * 
     * @param xml
     *     the signed XML document in UTF-8
     * @return
     *     returns com.miderel.sufd.cryptowebservice.CheckResultResponse
     */
    @WebMethod(action = "checkSignXml")
    @WebResult(name = "checkSignXmlResponse", targetNamespace = "http://www.miderel.com/sufd/cryptoWebService", partName = "checkSignXmlResponse")
    public CheckResultResponse checkSignXml(
            @WebParam(name = "checkSignXmlRequest", targetNamespace = "http://www.miderel.com/sufd/cryptoWebService", partName = "checkSignXmlRequest")
            byte[] xml);

    /**
     * Подписание XML-документа ЭЦП
     * 
     * @param xml
     *     the XML document in UTF-8
     * @return
     *     returns the document with its enveloped signature, in UTF-8
     */
    @WebMethod(action = "signXml")
    @WebResult(name = "signXmlResponse", targetNamespace = "http://www.miderel.com/sufd/cryptoWebService", partName = "signXmlResponse")
    public byte[] signXml(
            @WebParam(name = "signXmlRequest", targetNamespace = "http://www.miderel.com/sufd/cryptoWebService", partName = "signXmlRequest")
            byte[] xml);

}
