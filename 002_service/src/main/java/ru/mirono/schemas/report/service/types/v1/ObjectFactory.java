/*
 * Gives JAXB a registry for the types package, with one no-argument factory method per bean type,
 * each returning a new empty instance. A JAXBContext built on this package finds the classes
 * through these methods. The messages ObjectFactory wraps the four request and response types made
 * here in named root elements. Unlike the other two registries, this one declares no elements of
 * its own, so none of these types is a root element.
 */
package ru.mirono.schemas.report.service.types.v1;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB needs a public no-argument constructor to create the registry.
     */
    public ObjectFactory() {
    }

    public GetReportResponseType createGetReportResponseType() {
        return new GetReportResponseType();
    }

    public GetReportListRequestType createGetReportListRequestType() {
        return new GetReportListRequestType();
    }

    public GetReportListResponseType createGetReportListResponseType() {
        return new GetReportListResponseType();
    }

    public GetReportRequestType createGetReportRequestType() {
        return new GetReportRequestType();
    }

    public ReportListType createReportListType() {
        return new ReportListType();
    }

    public ReportParameterListType createReportParameterListType() {
        return new ReportParameterListType();
    }

    public ReportListParameterType createReportListParameterType() {
        return new ReportListParameterType();
    }

    public ParameterValueType createParameterValueType() {
        return new ParameterValueType();
    }

    public ArrayNumberType createArrayNumberType() {
        return new ArrayNumberType();
    }

    public ReportType createReportType() {
        return new ReportType();
    }

    public ReportListParameterTypeType createReportListParameterTypeType() {
        return new ReportListParameterTypeType();
    }

    public IntervalNumberType createIntervalNumberType() {
        return new IntervalNumberType();
    }

    /**
     * ArraySrtingType is the class that ParameterValueType uses for its arrayStringValue field.
     */
    public ArraySrtingType createArraySrtingType() {
        return new ArraySrtingType();
    }

    public IntervalDateType createIntervalDateType() {
        return new IntervalDateType();
    }

    public ReportParameterType createReportParameterType() {
        return new ReportParameterType();
    }

    public ReportListParameterListType createReportListParameterListType() {
        return new ReportListParameterListType();
    }

    public ReportResponseResultType createReportResponseResultType() {
        return new ReportResponseResultType();
    }

    public ReportListResponseResultType createReportListResponseResultType() {
        return new ReportListResponseResultType();
    }

    public ResultType createResultType() {
        return new ResultType();
    }

}
