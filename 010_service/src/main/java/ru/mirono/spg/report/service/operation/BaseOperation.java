/*
 * Abstract base for report-service operations such as GetReportListOperation. It holds the DAOs,
 * the Dozer mapper, the JAXB helper and the error-result util, all injected by the container, plus
 * an object factory for wrapping responses in JAXB elements.
 */
package ru.mirono.spg.report.service.operation;

import javax.annotation.Resource;

import org.dozer.Mapper;

import ru.mirono.schemas.report.service.messages.v1.ObjectFactory;
import ru.mirono.spg.common.util.JAXBUtil;
import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.dao.report.RpHeadersDao;
import ru.mirono.spg.dbaccess.dao.report.RpRepErrorsDao;
import ru.mirono.spg.dbaccess.dao.report.RpReportsDao;
import ru.mirono.spg.dbaccess.dao.report.RpRequestsDao;
import ru.mirono.spg.dbaccess.model.report.RpRepErrors;
import ru.mirono.spg.report.service.util.RpRepErrorsUtil;

public abstract class BaseOperation {
    public static final String WSDL_XSD_REPORT_SERVICE_MESSAGES_V1_XSD = "wsdl/xsd/report-messages-v1.xsd";
    public static final String HTTP_WWW_W3_ORG_2001_XMLSCHEMA = "http://www.w3.org/2001/XMLSchema";

    /**
     * Фабрика создания объектов сообщений
     */
    protected final ObjectFactory reportObjectFactory = new ObjectFactory();

    /**
     * Naming the resource selects the "reportDozerMapper" bean instead of matching any Mapper by
     * type.
     */
    @Resource(name = "reportDozerMapper")
    protected Mapper mapper;

    @Resource
    protected JAXBUtil jaxbUtil;

    @Resource
    protected RpRepErrorsUtil rpRepErrorsUtil;

    @Resource
    protected PartnersDao partnersDao;

    @Resource
    protected RpRepErrorsDao rpRepErrorsDao;

    @Resource
    protected RpRequestsDao rpRequestsDao;

    @Resource
    protected RpHeadersDao rpHeadersDao;

    @Resource
    protected RpReportsDao rpReportsDao;


    /**
     * Loads the error-dictionary row whose id is the given result code; subclasses turn it into
     * results, faults or exceptions through rpRepErrorsUtil.
     */
    protected RpRepErrors getRpRepError(int repErrorCode) {
        return rpRepErrorsDao.getById(repErrorCode);
    }
}
