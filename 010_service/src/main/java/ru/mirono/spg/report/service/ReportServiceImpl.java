package ru.mirono.spg.report.service;

import javax.annotation.Resource;
import javax.xml.ws.WebServiceContext;

import org.springframework.transaction.annotation.Transactional;

import ru.mirono.schemas.report.service.types.v1.GetReportListRequestType;
import ru.mirono.schemas.report.service.types.v1.GetReportListResponseType;
import ru.mirono.schemas.report.service.types.v1.GetReportRequestType;
import ru.mirono.schemas.report.service.types.v1.GetReportResponseType;
import ru.mirono.schemas.report.service.v1.FaultResponse;
import ru.mirono.schemas.report.service.v1.ReportServiceInterface;
import ru.mirono.spg.report.service.operation.GetReportListOperation;
import ru.mirono.spg.report.service.operation.GetReportOperation;

/**
 * Сервис получения отчетов об исполнении бюджета.
 */
public class ReportServiceImpl implements ReportServiceInterface {

    /**
     * Both operations get this context with every call, next to the request body.
     */
    @Resource
    private WebServiceContext context; // Инжектим контекст запроса

    @Resource
    private GetReportListOperation getReportListOperation;

    /**
     * Метод получения списка отчетов об исполнении бюджета.
     *
     * @param getReportListRequest Параметры создания и идентификации запрашиваемых
     *                             файлов отчетов по исполению бюджета.
     * @return Параметры создания и идентификации запрашиваемых файлов отчетов по
     * исполению бюджета.
     * @throws FaultResponse Системные ошибки.
     */
    @Override
    @Transactional
    public GetReportListResponseType getReportList(GetReportListRequestType getReportListRequest)
            throws FaultResponse {

        // The operation runs inside the transaction opened for this method. By default Spring
        // rolls back only on runtime exceptions and errors, so whether a thrown FaultResponse
        // undoes database work depends on its type.
        return getReportListOperation.getReportList(getReportListRequest, context);

    }

    @Resource
    private GetReportOperation getReportOperation;

    /**
     * Метод получения отчета об исполнении бюджета.
     *
     * @param getReportRequest Параметры создания и идентификации запрашиваемых
     *                         файлов отчетов по исполению бюджета.
     * @return Файл с данными отчета об исполнении бюджета.
     * @throws FaultResponse Системные ошибки.
     */
    @Override
    @Transactional
    public GetReportResponseType getReport(GetReportRequestType getReportRequest)
            throws FaultResponse {

        // The same transaction rule as in getReportList applies to this call.
        return getReportOperation.getReport(getReportRequest, context);

    }

}
