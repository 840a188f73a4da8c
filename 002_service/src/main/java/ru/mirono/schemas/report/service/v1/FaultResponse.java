package ru.mirono.schemas.report.service.v1;

import javax.xml.ws.WebFault;

import ru.mirono.schemas.report.service.common.v1.FaultType;

/**
 * SOAP fault of the report service. Its detail is the common fault element, carried as faultInfo.
 */
@WebFault(name = "fault", targetNamespace = "http://schemas.mirono.ru/report/service/common/v1")
public class FaultResponse
    extends Exception
{

    private FaultType faultInfo;

    public FaultResponse(String message, FaultType faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public FaultResponse(String message, FaultType faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public FaultType getFaultInfo() {
        return faultInfo;
    }

}
