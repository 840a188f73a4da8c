/*
 * Checks a report request against the report's stored definition, records a processing entry, and
 * returns what is needed to build the report file. init runs once after injection and fills the
 * shared state that later calls read: ready-made error exceptions, default upper bounds for open
 * intervals, a map from format code to file extension, and the URL and directory prefixes.
 * doReport looks the report up and rejects it if it is unknown or inactive. It then has fillParams
 * turn the request parameters into typed values, saves an in-processing RpProcessings row and
 * confirms that the template resource exists. getResponseURL and getFilePath build the output
 * locations from one random file name, so the URL and the file on disk match.
 */
package ru.mirono.spg.report.service.util;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

import ru.mirono.schemas.report.service.types.v1.ArrayNumberType;
import ru.mirono.schemas.report.service.types.v1.ArraySrtingType;
import ru.mirono.schemas.report.service.types.v1.GetReportRequestType;
import ru.mirono.schemas.report.service.types.v1.IntervalDateType;
import ru.mirono.schemas.report.service.types.v1.IntervalNumberType;
import ru.mirono.schemas.report.service.types.v1.ParameterValueType;
import ru.mirono.schemas.report.service.types.v1.ReportFormat;
import ru.mirono.schemas.report.service.types.v1.ReportParameterListType;
import ru.mirono.schemas.report.service.types.v1.ReportParameterType;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.dao.SystemPropertiesDao;
import ru.mirono.spg.dbaccess.dao.report.RpProcessingsDao;
import ru.mirono.spg.dbaccess.model.SystemProperties;
import ru.mirono.spg.dbaccess.model.report.RpProcessings;
import ru.mirono.spg.dbaccess.model.report.RpRepParameters;
import ru.mirono.spg.dbaccess.model.report.RpReports;
import ru.mirono.spg.dbaccess.model.report.RpRequests;
import ru.mirono.spg.dbaccess.model.report.RpRprInterval;
import ru.mirono.spg.dbaccess.model.report.RpRprTypes;
import ru.mirono.spg.report.service.exception.ReportServiceException;
import ru.mirono.spg.report.service.operation.BaseOperation;
import ru.mirono.spg.report.service.operation.GetReportOperation;
import ru.mirono.spg.report.service.util.ReportServiceMessagesConstants.GetReport;

@Component
public class ReportUtil extends BaseOperation {

    /**
     * The logger is registered under GetReportOperation's class, so these messages appear under
     * that operation's logger name and not under ReportUtil.
     */
    private static final Logger logger = LoggerFactory.getLogger(GetReportOperation.class);

    /**
     * SLF4J template with three placeholders, filled in this order: parameter name, report UUID,
     * expected type code from the database.
     */
    public static final String WRONG_PARAM_TYPE_ERROR_MESSAGE = "Для параметра '{}' отчета с идентификатором '{}' неправильно передано значение, не соответствующее типу параметра {}.";

    @Autowired
    private SystemPropertiesDao systemPropertiesDao;

    @Autowired
    private RpProcessingsDao rpProcessingsDao;

    private ClassLoader classLoader;

    /**
     * Each exception is built once in init from its error code and then rethrown as the same
     * instance on every matching failure, so callers get the stored error content rather than a
     * per-call message.
     */
    private ReportServiceException REPORT_NOT_FOUND_RESPONSE_RESULT;
    private ReportServiceException REPORT_NOT_ACTIVE_RESPONSE_RESULT;
    private ReportServiceException REPORT_FILE_NOT_FOUND_RESPONSE_RESULT;
    private ReportServiceException REPORT_PARAMS_NOT_NECESSARY_RESPONSE_RESULT;
    private ReportServiceException REPORT_PARAM_REQUIRED_RESPONSE_RESULT;
    private ReportServiceException REPORT_PARAM_WRONG_TYPE_RESPONSE_RESULT;
    private ReportServiceException REPORT_PARAM_PATTERN_EXCEPTION_RESPONSE_RESULT;
    private ReportServiceException REPORT_PARAM_NAME_CAN_NOT_BE_DETERMINED_RESPONSE_RESULT;

    /**
     * Stored upper bounds used when a request gives an interval with no end, so the report still
     * receives both bounds.
     */
    private Date INTERVAL_DATE_TO_DEFAULT;
    private BigDecimal INTERVAL_NUMBER_TO_DEFAULT;

    /**
     * Keys are ReportFormat code values and values are file extensions. A code missing from this
     * map gives null, and StringBuffer.append then writes the text null into the name.
     */
    private Map<String, String> formatTypes;
    /**
     * Both prefixes are joined directly to the file name with no separator, so any trailing slash
     * must already be part of the stored property value.
     */
    private String REPORT_URL_PREFIX; // url приставка к имени файла
    private String REPORT_DIRECTORY_PREFIX; // путь до хранилища отчетов

    /**
     * Runs after dependency injection; every other method reads the fields set here, so none of
     * them is usable before it finishes.
     */
    @Transactional
    @PostConstruct
    public void init() {

        // Each lookup goes by a message code from GetReport, and the resulting exception is kept
        // for reuse in doReport and fillParams.
        REPORT_NOT_FOUND_RESPONSE_RESULT = rpRepErrorsUtil.createException(getRpRepError(GetReport.REPORT_NOT_FOUND));
        REPORT_NOT_ACTIVE_RESPONSE_RESULT = rpRepErrorsUtil.createException(getRpRepError(GetReport.REPORT_NOT_ACTIVE));
        REPORT_FILE_NOT_FOUND_RESPONSE_RESULT = rpRepErrorsUtil.createException(getRpRepError(GetReport.REPORT_FILE_NOT_FOUND));
        REPORT_PARAMS_NOT_NECESSARY_RESPONSE_RESULT = rpRepErrorsUtil.createException(getRpRepError(GetReport.REPORT_PARAMS_NOT_NECESSARY));
        REPORT_PARAM_REQUIRED_RESPONSE_RESULT = rpRepErrorsUtil.createException(getRpRepError(GetReport.REPORT_PARAM_REQUIRED));
        REPORT_PARAM_WRONG_TYPE_RESPONSE_RESULT = rpRepErrorsUtil.createException(getRpRepError(GetReport.REPORT_PARAM_WRONG_TYPE));
        REPORT_PARAM_PATTERN_EXCEPTION_RESPONSE_RESULT = rpRepErrorsUtil.createException(getRpRepError(GetReport.REPORT_PARAM_PATTERN_EXCEPTION));
        REPORT_PARAM_NAME_CAN_NOT_BE_DETERMINED_RESPONSE_RESULT = rpRepErrorsUtil.createException(getRpRepError(GetReport.REPORT_PARAM_NAME_CAN_NOT_BE_DETERMINED));

        try {
            // Far-future date (1 January 4000) used as the open end of a date interval. A parse
            // failure is rethrown unchecked, which stops bean initialization.
            INTERVAL_DATE_TO_DEFAULT = DateUtils.parse("01.01.4000", "dd.MM.yyyy");
        } catch (ParseException ex) {
            logger.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }

        // Twenty-three nines, used as the open end of a number interval.
        INTERVAL_NUMBER_TO_DEFAULT = new BigDecimal("99999999999999999999999");

        formatTypes = new HashMap<String, String>();
        formatTypes.put(ReportFormat.HTML.value(), "html");
        formatTypes.put(ReportFormat.PDF.value(), "pdf");
        formatTypes.put(ReportFormat.EXCEL.value(), "xls");
        formatTypes.put(ReportFormat.XLSX.value(), "xlsx");
        formatTypes.put(ReportFormat.WORD.value(), "docx");
        // Both prefixes are read once here, so a change to the system properties takes effect only
        // when the bean is created again.
        REPORT_URL_PREFIX = systemPropertiesDao.getById(SystemProperties.REPORT_URL_PREFIX_CODE).getValue();
        REPORT_DIRECTORY_PREFIX = systemPropertiesDao.getById(SystemProperties.REPORT_DIRECTORY_PREFIX_CODE).getValue();
        // Captures the context class loader of the thread initializing the bean; doReport later
        // uses it to find report templates.
        classLoader = Thread.currentThread().getContextClassLoader();
    }

    /**
     * Проверяет параметры, сохраняет запись о процессе генерации отчета и проверяет наличие файла шаблона
     *
     * @param getReportRequest
     * @param requests
     * @return ReportData - параметры для создания отчета
     * @throws ReportServiceException
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public ReportData doReport(GetReportRequestType getReportRequest, RpRequests requests) throws ReportServiceException {

        String reportUUID = getReportRequest.getReportUUID();
        // Looks the report definition up by the UUID from the request; null means the report is
        // not registered.
        RpReports reportDB = rpReportsDao.getById(reportUUID);
        if (reportDB == null) {
            logger.error("Отчет с идентификатором '{}' не зарегистрирован в системе.", reportUUID);
            throw REPORT_NOT_FOUND_RESPONSE_RESULT;
        }
        if (!reportDB.isIsActive()) {
            logger.error("Отчет с идентификатором '{}' отключен.", reportUUID);
            throw REPORT_NOT_ACTIVE_RESPONSE_RESULT;
        }

        Map<String, Object> paramsJasper = null;

        // Заполним параметры отчета
        ReportParameterListType repParamsJAXB = getReportRequest.getReportParameters();
        Set<RpRepParameters> repParamsDB = reportDB.getRpRepParameterses();
        // A report with no defined parameters accepts only an absent parameter list; even an empty
        // list object is rejected. In that case paramsJasper stays null in the returned
        // ReportData.
        if (CollectionUtils.isEmpty(repParamsDB)) {
            if (repParamsJAXB != null) {
                logger.error("Для отчета с идентификатором '{}' передача параметров не требуется.", reportUUID);
                throw REPORT_PARAMS_NOT_NECESSARY_RESPONSE_RESULT;
            }
        } else {
            // Called even when the request carries no list at all, so missing required parameters
            // are still reported.
            paramsJasper = fillParams(repParamsJAXB, repParamsDB, reportUUID);
        }

        // инициализируем БД о процессе генерации отчета
        ReportFormat reportFormat = getReportRequest.getFormat();
        String reportFormatCode = reportFormat.value();
        String reportPath = reportDB.getPath();
        // One random name is shared by the public URL and the file path, so the stored URL points
        // at the file written under the directory prefix.
        String fileName = UUID.randomUUID().toString();
        RpProcessings rpProcessing = new RpProcessings();
        String responseURL = getResponseURL(fileName, reportFormatCode);
        // A separate UUID identifies the processing row; it is returned to the caller, which uses
        // it to refer to this record later.
        String rpProcessingGuid = UUID.randomUUID().toString();
        rpProcessing.setGuid(rpProcessingGuid);
        rpProcessing.setInsertDate(new Date());
        rpProcessing.setFormat(reportFormatCode);
        rpProcessing.setRpRequests(requests);
        rpProcessing.setRpReports(reportDB);
        rpProcessing.setReportUrl(responseURL);
        rpProcessing.setInProcessiongStatus();
        // The row is saved before the template check. Under REQUIRES_NEW with rollbackFor
        // Exception, a ReportServiceException thrown below rolls back this inner transaction when
        // the call goes through the Spring proxy, but not the caller's.
        rpProcessingsDao.save(rpProcessing);

        InputStream reportInputStream = null;
        try {
            // The stream is opened only to test that the template path resolves on the classpath;
            // it is closed at once in finally, and closeQuietly also accepts the null case.
            reportInputStream = classLoader.getResourceAsStream(reportPath);
            if (reportInputStream == null) {
                logger.error("Файл '{}' для отчета с идентификатором '{}' не найден", reportPath, reportUUID);
                throw REPORT_FILE_NOT_FOUND_RESPONSE_RESULT;
            }
        } finally {
            IOUtils.closeQuietly(reportInputStream);
        }

        // Returns the converted parameters (null if the report has none), the processing GUID, the
        // local file path and the public URL.
        return new ReportData(paramsJasper, rpProcessingGuid, getFilePath(fileName, reportFormatCode), responseURL);
    }

    /**
     * Example: with file name f and a format code mapped to pdf, the result is REPORT_URL_PREFIX
     * followed by f.pdf.
     */
    public String getResponseURL(String fileName, String reportFormat) {

        StringBuffer responseURL = new StringBuffer(REPORT_URL_PREFIX);
        responseURL.append(fileName);
        responseURL.append(".");
        responseURL.append(formatTypes.get(reportFormat));

        return responseURL.toString();
    }

    public String getFilePath(String fileName, String reportFormat) {
        // Builds the path the same way as getResponseURL but under the directory prefix, so both
        // differ only in their prefix.
        StringBuffer filePath = new StringBuffer(REPORT_DIRECTORY_PREFIX);
        filePath.append(fileName);
        filePath.append(".");
        filePath.append(formatTypes.get(reportFormat));
        return filePath.toString();
    }

    public Map<String, Object> fillParams(ReportParameterListType repParamsJAXB, Set<RpRepParameters> repParamsDB, String reportUUID) throws ReportServiceException {
        // Result map keyed by parameter name, or by interval bound name for interval types.
        // inputParamsMap indexes the request parameters by name.
        Map<String, Object> paramsJasper = new HashMap<>();
        Map<String, ReportParameterType> inputParamsMap = new HashMap<>();

        // Преобразуем входящий список parameter в Map - с ключом наименования параметра
        if (repParamsJAXB != null) {
            for (ReportParameterType parameterJAXB : repParamsJAXB.getParameter()) {
                String parameterJAXBName = parameterJAXB.getName();
                // Two request parameters with the same name are rejected, because the name alone
                // has to decide which value a definition gets.
                if (inputParamsMap.containsKey(parameterJAXBName)) {
                    logger.error("Передано два параметра с одинаковым именем '{}' для отчета с идентификатором '{}'.", parameterJAXBName, reportUUID);
                    throw REPORT_PARAM_NAME_CAN_NOT_BE_DETERMINED_RESPONSE_RESULT;
                }
                inputParamsMap.put(parameterJAXBName, parameterJAXB);
            }
        }

        // Проверим, перебрав параметры в БД, чтобы проверить все ли обязательные параметры переданы и корректны ли их значения
        for (RpRepParameters parameterDB : repParamsDB) {
            String name = parameterDB.getName();
            // A required parameter must be present by name; its value is checked below like any
            // other.
            if (parameterDB.isIsRequired() && !inputParamsMap.containsKey(name)) {
                logger.error("Не передан обязательный параметр '{}' для отчета с идентификатором '{}'.", name, reportUUID);
                throw REPORT_PARAM_REQUIRED_RESPONSE_RESULT;
            }
            if (inputParamsMap.containsKey(name)) { // если параметр уже был передан, то проверим его значение и тип

                ReportParameterType parameterJAXB = inputParamsMap.get(name);
                ParameterValueType parameterJAXBValue = parameterJAXB.getValue();

                // По коду из БД, определяем, что это за параметр и присваиваем ему значение
                RpRprTypes parameterDBType = parameterDB.getRpRprTypes();
                String parameterDBTypeCode = parameterDBType.getCode();
                // Если тип Date
                if ("Date".equals(parameterDBTypeCode)) {
                    XMLGregorianCalendar value = parameterJAXBValue.getDateValue();
                    if (value == null) {
                        logger.error(WRONG_PARAM_TYPE_ERROR_MESSAGE, name, reportUUID, parameterDBTypeCode);
                        throw REPORT_PARAM_WRONG_TYPE_RESPONSE_RESULT;
                    } else {
                        // The XML calendar is converted to java.util.Date through DateUtils before
                        // it is passed to the report.
                        paramsJasper.put(name, DateUtils.toDate(value));
                        continue;
                    }
                }
                // Если тип Number
                if ("Number".equals(parameterDBTypeCode)) {
                    BigDecimal value = parameterJAXBValue.getNumberValue();
                    if (value == null) {
                        logger.error(WRONG_PARAM_TYPE_ERROR_MESSAGE, name, reportUUID, parameterDBTypeCode);
                        throw REPORT_PARAM_WRONG_TYPE_RESPONSE_RESULT;
                    } else {
                        paramsJasper.put(name, value);
                        continue;
                    }
                }
                // Если тип String
                if ("String".equals(parameterDBTypeCode)) {
                    String value = parameterJAXBValue.getStringValue();
                    if (value == null) {
                        logger.error(WRONG_PARAM_TYPE_ERROR_MESSAGE, name, reportUUID, parameterDBTypeCode);
                        throw REPORT_PARAM_WRONG_TYPE_RESPONSE_RESULT;
                    } else {
                        // An empty or null pattern skips the check. Otherwise matches() requires
                        // the whole string to fit; for example, pattern \d+ accepts 123 but
                        // rejects 12a.
                        String regExp = parameterDB.getPattern();
                        if (StringUtils.isNotEmpty(regExp)) {
                            Pattern pattern = Pattern.compile(regExp);
                            Matcher matcher = pattern.matcher(value);
                            if (!matcher.matches()) {
                                logger.error("Параметр '{}' отчета с идентификатором '{}' не соответствует паттерну. Значение параметра '{}', паттерн: '{}'.",
                                        name, reportUUID, value, regExp);
                                throw REPORT_PARAM_PATTERN_EXCEPTION_RESPONSE_RESULT;
                            }
                        }
                        paramsJasper.put(name, value);
                        continue;
                    }
                }
                // Если тип Boolean
                if ("Boolean".equals(parameterDBTypeCode)) {
                    // The getter returns a Boolean object, so null here means the boolean field
                    // was not sent.
                    Boolean value = parameterJAXBValue.isBooleanValue();
                    if (value == null) {
                        logger.error(WRONG_PARAM_TYPE_ERROR_MESSAGE, name, reportUUID, parameterDBTypeCode);
                        throw REPORT_PARAM_WRONG_TYPE_RESPONSE_RESULT;
                    } else {
                        paramsJasper.put(name, value);
                        continue;
                    }
                }
                // Если тип ArrayNumber
                if ("ArrayNumber".equals(parameterDBTypeCode)) {
                    ArrayNumberType values = parameterJAXBValue.getArrayNumberValue();
                    if (values == null) {
                        logger.error(WRONG_PARAM_TYPE_ERROR_MESSAGE, name, reportUUID, parameterDBTypeCode);
                        throw REPORT_PARAM_WRONG_TYPE_RESPONSE_RESULT;
                    } else {
                        // The number list is passed on as the list object returned by the getter.
                        paramsJasper.put(name, values.getNumber());
                        continue;
                    }
                }
                // Если тип ArrayString или AddParams - что для нас значит одно и то же
                if ("ArrayString".equals(parameterDBTypeCode)
                        || "AddParams".equals(parameterDBTypeCode)) {
                    ArraySrtingType values = parameterJAXBValue.getArrayStringValue();
                    if (values == null) {
                        logger.error(WRONG_PARAM_TYPE_ERROR_MESSAGE, name, reportUUID, parameterDBTypeCode);
                        throw REPORT_PARAM_WRONG_TYPE_RESPONSE_RESULT;
                    } else {
                        List<String> stringValues = values.getString();
                        String regExp = parameterDB.getPattern();
                        if (StringUtils.isNotEmpty(regExp)) {
                            Pattern pattern = Pattern.compile(regExp);
                            // Each element must fully match the pattern; an empty list passes and
                            // is stored as an empty list.
                            for (String checkValue : stringValues) {
                                Matcher matcher = pattern.matcher(checkValue);
                                if (!matcher.matches()) {
                                    logger.error("Параметр '{}' отчета с идентификатором '{}' не соответствует паттерну. Значение параметра '{}', паттерн: '{}'.",
                                            name, reportUUID, checkValue, regExp);
                                    throw REPORT_PARAM_PATTERN_EXCEPTION_RESPONSE_RESULT;
                                }
                            }
                        }
                        paramsJasper.put(name, stringValues);
                        continue;
                    }
                }

                // Если тип IntervalDate
                if ("IntervalDate".equals(parameterDBTypeCode)) {
                    IntervalDateType intervalDate = parameterJAXBValue.getIntervalDateValue();
                    if (intervalDate == null) {
                        logger.error(WRONG_PARAM_TYPE_ERROR_MESSAGE, name, reportUUID, parameterDBTypeCode);
                        throw REPORT_PARAM_WRONG_TYPE_RESPONSE_RESULT;
                    } else {
                        Set<RpRprInterval> intervalDBParams = parameterDB.getRpRprIntervals();
                        Iterator<RpRprInterval> intervalBDParamsIt = intervalDBParams.iterator();
                        // The first interval row in the set's iteration order receives the lower
                        // bound and the second receives the upper bound. There must be at least
                        // two rows, or Iterator.next throws NoSuchElementException.
                        paramsJasper.put(intervalBDParamsIt.next().getId().getName(), new Timestamp(DateUtils.toDate(intervalDate.getDateFrom()).getTime()));
                        XMLGregorianCalendar dateToXML = intervalDate.getDateTo();
                        Timestamp dateTo = null;
                        if (dateToXML != null) {
                            dateTo = new Timestamp(DateUtils.toDate(dateToXML).getTime());
                        }

                        // A missing end becomes 01.01.4000. For example, a from date of 1 March
                        // with no end gives the second bound name a timestamp of 01.01.4000 00:00.
                        if (dateTo == null) {
                            dateTo = new Timestamp(INTERVAL_DATE_TO_DEFAULT.getTime());
                        }
                        paramsJasper.put(intervalBDParamsIt.next().getId().getName(), dateTo);
                    }
                } else if ("IntervalNumber".equals(parameterDBTypeCode)) {
                    IntervalNumberType intervalNumber = parameterJAXBValue.getIntervalNumberValue();
                    if (intervalNumber == null) {
                        logger.error(WRONG_PARAM_TYPE_ERROR_MESSAGE, name, reportUUID, parameterDBTypeCode);
                        throw REPORT_PARAM_WRONG_TYPE_RESPONSE_RESULT;
                    } else {
                        Set<RpRprInterval> intervalDBParams = parameterDB.getRpRprIntervals();
                        Iterator<RpRprInterval> intervalBDParamsIt = intervalDBParams.iterator();
                        // The lower bound is stored as sent, without a null check, under the first
                        // interval row's name.
                        paramsJasper.put(intervalBDParamsIt.next().getId().getName(), intervalNumber.getNumberFrom());
                        BigDecimal numberTo = intervalNumber.getNumberTo();

                        // A missing upper bound becomes 99999999999999999999999, so the interval
                        // runs from numberFrom up to that number.
                        if (numberTo == null) {
                            numberTo = INTERVAL_NUMBER_TO_DEFAULT;
                        }
                        paramsJasper.put(intervalBDParamsIt.next().getId().getName(), numberTo);
                    }
                }
            }
        }

        // Holds entries only for parameters the request supplied; optional parameters that were
        // left out get no key at all.
        return paramsJasper;
    }
}
