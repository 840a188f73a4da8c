/*
 * Gives JAXB a registry for this package: plain factory methods for the three bean types, and
 * createFault, which wraps a FaultType in a JAXBElement named fault in the package namespace.
 */
package ru.mirono.schemas.report.service.common.v1;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private static final QName _Fault_QNAME = new QName("http://schemas.mirono.ru/report/service/common/v1", "fault");

    public ObjectFactory() {
    }

    public FaultType createFaultType() {
        return new FaultType();
    }

    public InitiatorType createInitiatorType() {
        return new InitiatorType();
    }

    public HeaderType createHeaderType() {
        return new HeaderType();
    }

    @XmlElementDecl(namespace = "http://schemas.mirono.ru/report/service/common/v1", name = "fault")
    public JAXBElement<FaultType> createFault(FaultType value) {
        // Passing null as the scope makes JAXBElement use its global scope, so fault is treated as
        // a top-level element.
        return new JAXBElement<FaultType>(_Fault_QNAME, FaultType.class, null, value);
    }

}
