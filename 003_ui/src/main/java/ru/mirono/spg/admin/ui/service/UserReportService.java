/*
 * Builds outgoing report requests from the admin UI's report model. Both public entry points copy
 * a UiReport onto a GetReportRequestType with the Dozer mapper and attach a fresh header carrying
 * the current time, a random UUID and the merchant sender. They then convert the UI parameters
 * into JAXB parameter entries. getReport picks a converter by each parameter's declared type,
 * while getCustomReport picks one by parameter name and puts an isAddDatas flag in front. Each
 * converter returns null for a parameter with no usable value, and such parameters are left out of
 * the request.
 */
package ru.mirono.spg.admin.ui.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.dozer.Mapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

import ru.mirono.schemas.report.service.common.v1.HeaderType;
import ru.mirono.schemas.report.service.common.v1.InitiatorType;
import ru.mirono.schemas.report.service.types.v1.ArrayNumberType;
import ru.mirono.schemas.report.service.types.v1.ArraySrtingType;
import ru.mirono.schemas.report.service.types.v1.GetReportRequestType;
import ru.mirono.schemas.report.service.types.v1.IntervalDateType;
import ru.mirono.schemas.report.service.types.v1.IntervalNumberType;
import ru.mirono.schemas.report.service.types.v1.ParameterValueType;
import ru.mirono.schemas.report.service.types.v1.ReportParameterListType;
import ru.mirono.schemas.report.service.types.v1.ReportParameterType;
import ru.mirono.spg.admin.ui.web.controller.reports.model.UiReport;
import ru.mirono.spg.admin.ui.web.controller.reports.model.UiReportParam;
import ru.mirono.spg.admin.ui.web.controller.reports.model.UiReportParameterValue;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.model.Partners;

@Component
public class UserReportService {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserReportService.class);

    /**
     * Dozer mapper that copies the UiReport fields its mapping configuration matches onto the
     * request type.
     */
    @Autowired
    private Mapper mapper;

    /**
     * Runs in a Spring transaction that rolls back on any Exception, checked ones included.
     */
    @Transactional(rollbackFor = Exception.class)
    public GetReportRequestType getReport(UiReport report) {
        LOGGER.error("Создание запроса на получние отчета");
        // Only the fields the mapping covers are filled here; the header is always replaced by
        // hand just below.
        GetReportRequestType request = mapper.map(report, GetReportRequestType.class);

        HeaderType header = new HeaderType();
        header.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
        // A new random UUID on every call gives each request its own header id.
        header.setHeaderUUID(UUID.randomUUID().toString());
        InitiatorType sender = new InitiatorType();
        sender.setId(Partners.SPG_MERCHANT);
        header.setSender(sender);
        request.setRequestHeader(header);

        // getReportParams is dereferenced without a null check, so the model must supply a list,
        // possibly empty.
        List<UiReportParam> reportParams = report.getReportParams();
        LOGGER.error("Количество параметров {}", reportParams.size());
        if (!reportParams.isEmpty()) {
            List<ReportParameterType> parameterTypes = mapReportParam(reportParams);
            // If every parameter was blank or of an unknown type, the converted list is empty and
            // no ReportParameterListType is attached.
            if (!parameterTypes.isEmpty()) {
                ReportParameterListType reportParameters = new ReportParameterListType();
                request.setReportParameters(reportParameters);
                reportParameters.getParameter().addAll(parameterTypes);
            }
        }

        LOGGER.error("Запрос на получение отчета испешно сгенерирован");
        return request;
    }

    /**
     * Same header and assembly as getReport, but parameters are converted by name through
     * mapCustomReportParam.
     */
    @Transactional(rollbackFor = Exception.class)
    public GetReportRequestType getCustomReport(UiReport report) {
        LOGGER.error("Создание запроса на получние отчета");
        GetReportRequestType request = mapper.map(report, GetReportRequestType.class);

        HeaderType header = new HeaderType();
        header.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
        header.setHeaderUUID(UUID.randomUUID().toString());
        InitiatorType sender = new InitiatorType();
        sender.setId(Partners.SPG_MERCHANT);
        header.setSender(sender);
        request.setRequestHeader(header);

        List<UiReportParam> reportParams = report.getReportParams();
        LOGGER.error("Количество параметров {}", reportParams.size());
        if (!reportParams.isEmpty()) {
            List<ReportParameterType> parameterTypes = mapCustomReportParam(reportParams);
            // mapCustomReportParam always returns at least the isAddDatas flag, so this check
            // passes whenever the UI list is non-empty. An empty UI list sends no flag at all.
            if (!parameterTypes.isEmpty()) {
                ReportParameterListType reportParameters = new ReportParameterListType();
                request.setReportParameters(reportParameters);
                reportParameters.getParameter().addAll(parameterTypes);
            }
        }

        LOGGER.error("Запрос на получение отчета испешно сгенерирован");
        return request;
    }


    /**
     * Converts the fixed set of named parameters a custom report understands. Any other name,
     * including null, leaves jaxb null, so that parameter is dropped.
     */
    private List<ReportParameterType> mapCustomReportParam(List<UiReportParam> reportParams){
        final List<ReportParameterType> result = new ArrayList<>(reportParams.size());

        // flag parameter, switched to "true" once addDatas yields a value
        final ReportParameterType isAddDatas = new ReportParameterType();
        isAddDatas.setName("isAddDatas");
        final ParameterValueType parameterValueType = new ParameterValueType();
        // The value object stays in a local so the addDatas branch can flip it later. The entry
        // already in result holds this same object, so it sees the change.
        isAddDatas.setValue(parameterValueType);
        parameterValueType.setStringValue("false");
        result.add(isAddDatas);

        for (UiReportParam reportParam : reportParams) {
            LOGGER.error("Перекладываем параметр {}", reportParam.getName());

            ReportParameterType jaxb = null;

            String reportParamName = reportParam.getName();
            if ("partnerIds".equals(reportParamName)) {
                // partnerIds arrives as one comma-separated string and is sent as a string array.
                jaxb = convertMultiString(reportParam);
            }else if("generateMode".equals(reportParamName)){
                jaxb = convertStringValue(reportParam);
            }else if("transactionResults".equals(reportParamName)) {
                // The single transaction-result choice is expanded into a list of codes by
                // convertTxResultValue.
                jaxb = convertTxResultValue(reportParam);
            }else if("period".equals(reportParamName)){
                jaxb = convertDateInterval(reportParam);
            }else if("addDatas".equals(reportParamName)){
                jaxb = convertMultiString(reportParam);

                // For example, addDatas "x,y" yields an entry, so the flag becomes "true".
                // addDatas " , " yields null, so the flag stays "false" and no addDatas entry is
                // sent.
                if(jaxb != null){
                    parameterValueType.setStringValue("true");
                }
            }

            if (jaxb != null) {
                result.add(jaxb);
            }
        }
        return result;
    }

    /**
     * Dispatches on the declared parameter type, compared case-sensitively. An unknown or null
     * type produces no entry, as does any converter returning null.
     */
    private List<ReportParameterType> mapReportParam(List<UiReportParam> reportParams) {
        final List<ReportParameterType> result = new ArrayList<>(reportParams.size());
        for (UiReportParam reportParam : reportParams) {
            LOGGER.error("Перекладываем параметр {}", reportParam.getName());

            ReportParameterType jaxb = null;

            String reportParamType = reportParam.getReportParamType();
            if ("String".equals(reportParamType)) {
                jaxb = convertStringValue(reportParam);
            } else if ("ArrayNumber".equals(reportParamType)) {
                jaxb = convertNumberArray(reportParam);
            } else if ("ArrayString".equals(reportParamType)) {
                jaxb = convertStringArray(reportParam);
            } else if ("Date".equals(reportParamType)) {
                jaxb = convertDateValue(reportParam);
            } else if ("IntervalDate".equals(reportParamType)) {
                jaxb = convertDateInterval(reportParam);
            } else if ("IntervalNumber".equals(reportParamType)) {
                jaxb = convertNumberInterval(reportParam);
            } else if ("Number".equals(reportParamType)) {
                jaxb = convertNumberValue(reportParam);
            } else if ("Boolean".equals(reportParamType)) {
                jaxb = convertBooleanValue(reportParam);
            }

            if (jaxb != null) {
                result.add(jaxb);
            }
        }

        return result;
    }

    /**
     * Unlike the other converters, this one makes no emptiness check, so the boolean is copied as
     * it stands.
     */
    private ReportParameterType convertBooleanValue(UiReportParam reportParam) {
        ReportParameterType reportParameterType = baseConvert(reportParam);
        reportParameterType.getValue().setBooleanValue(reportParam.getValue().getBooleanValue());
        return reportParameterType;
    }

    /**
     * Shared first step for every converter: it creates the named entry with an empty
     * ParameterValueType, and the caller fills exactly one field of it. It returns null when the
     * parameter or its value is null.
     */
    private ReportParameterType baseConvert(UiReportParam reportParam) {
        if(reportParam == null || reportParam.getValue() == null) {
            return null;
        }
        ReportParameterType reportParameterType = new ReportParameterType();
        reportParameterType.setName(reportParam.getName());
        reportParameterType.setValue(new ParameterValueType());
        return reportParameterType;
    }

    /**
     * A blank number drops the parameter. Otherwise the text is parsed by BigDecimal, so "12.50"
     * becomes 12.50 and a non-numeric text throws NumberFormatException.
     */
    private ReportParameterType convertNumberValue(UiReportParam reportParam) {
        UiReportParameterValue value = reportParam.getValue();
        if (!StringUtils.hasText(value.getNumberValue())) {
            return null;
        }
        ReportParameterType reportParameterType = baseConvert(reportParam);
        reportParameterType.getValue().setNumberValue(new BigDecimal(value.getNumberValue()));
        return reportParameterType;
    }

    private ReportParameterType convertNumberInterval(UiReportParam reportParam) {
        UiReportParameterValue value = reportParam.getValue();
        // Both bounds must be filled. With only one bound filled, the whole interval is dropped
        // rather than sent half-open.
        if (!(StringUtils.hasText(value.getNumberFrom()) && StringUtils.hasText(value.getNumberTo()))) {
            return null;
        }
        ReportParameterType reportParameterType = baseConvert(reportParam);
        IntervalNumberType intervalNumberValue = new IntervalNumberType();
        intervalNumberValue.setNumberFrom(new BigDecimal(value.getNumberFrom()));
        intervalNumberValue.setNumberTo(new BigDecimal(value.getNumberTo()));
        reportParameterType.getValue().setIntervalNumberValue(intervalNumberValue);
        return reportParameterType;
    }

    /**
     * Both dates must be filled and are read in the dd.MM.yyyy form. A missing bound drops the
     * parameter.
     */
    private ReportParameterType convertDateInterval(UiReportParam reportParam) {
        UiReportParameterValue value = reportParam.getValue();
        if (!(StringUtils.hasText(value.getDateFrom()) && StringUtils.hasText(value.getDateTo()))) {
            return null;
        }
        ReportParameterType reportParameterType = baseConvert(reportParam);
        IntervalDateType intervalDateValue = new IntervalDateType();
        // The start date is converted directly from the text.
        intervalDateValue.setDateFrom(DateUtils.toXMLCalendar(value.getDateFrom(), "dd.MM.yyyy"));
        // The end date is parsed first and passed through DateUtils.getEndOfDay before conversion,
        // unlike the start date.
        intervalDateValue.setDateTo(DateUtils.toXMLCalendar(DateUtils.getEndOfDay(DateUtils.silentParse(value.getDateTo(), "dd.MM.yyyy"))));
        reportParameterType.getValue().setIntervalDateValue(intervalDateValue);
        return reportParameterType;
    }

    /**
     * Single date in dd.MM.yyyy form. A blank value drops the parameter.
     */
    private ReportParameterType convertDateValue(UiReportParam reportParam) {
        UiReportParameterValue value = reportParam.getValue();
        if (!StringUtils.hasText(value.getDateValue())) {
            return null;
        }
        ReportParameterType reportParameterType = baseConvert(reportParam);
        reportParameterType.getValue().setDateValue(DateUtils.toXMLCalendar(value.getDateValue(), "dd.MM.yyyy"));
        return reportParameterType;
    }

    private ReportParameterType convertStringArray(UiReportParam reportParam) {
        UiReportParameterValue value = reportParam.getValue();
        List<String> stringsArray = value.getStringsArray();
        // Nulls are removed from the list returned by getStringsArray itself, and then blank
        // entries are filtered into a separate list.
        stringsArray.removeAll(Collections.singletonList(null));
        if (stringsArray.isEmpty()) {
            return null;
        }
        // For example, ["a", " ", null] leaves ["a"] here, while an all-blank list such as [" ",
        // ""] ends in null below.
        final List<String> result = new ArrayList<>();
        for (String string : stringsArray) {
            if (StringUtils.hasText(string)) {
                result.add(string);
            }
        }

        if (result.isEmpty()) {
            return null;
        }

        ReportParameterType reportParameterType = baseConvert(reportParam);
        ArraySrtingType arrayStringValue = new ArraySrtingType();
        arrayStringValue.getString().addAll(result);
        reportParameterType.getValue().setArrayStringValue(arrayStringValue);
        return reportParameterType;
    }

    /**
     * Splits one comma-separated string into a string array. Pieces are kept untrimmed and only
     * blank ones are skipped, so "a, b,,c" yields "a", " b" and "c".
     */
    private ReportParameterType convertMultiString(UiReportParam reportParam) {
        UiReportParameterValue value = reportParam.getValue();
        String multiString = value.getStringValue();
        if (!StringUtils.hasText(multiString)) {
            return null;
        }

        List<String> result = new ArrayList<>();

        String[] stringArray = multiString.split(",");
        for (String string : stringArray) {
            if (StringUtils.hasText(string)) {
                result.add(string);
            }
        }

        // Input made only of commas and spaces, such as ", ,", leaves nothing, and the parameter
        // is dropped.
        if (result.isEmpty()) {
            return null;
        }

        ReportParameterType reportParameterType = baseConvert(reportParam);
        ArraySrtingType arrayStringValue = new ArraySrtingType();
        arrayStringValue.getString().addAll(result);
        reportParameterType.getValue().setArrayStringValue(arrayStringValue);

        return reportParameterType;
    }

    /**
     * Expands a single selector value into a fixed list of result codes.
     */
    private ReportParameterType convertTxResultValue(UiReportParam reportParam) {
        UiReportParameterValue value = reportParam.getValue();
        String txResult = value.getStringValue();
        if (!StringUtils.hasText(txResult)) {
            return null;
        }

        List<String> result = new ArrayList<>();

        // "0" selects the union of the "1" and "2" lists. Any other non-blank text matches no
        // branch and drops the parameter.
        if ("0".equals(txResult)) {
            result.add("APRP");
            result.add("DECL");
            result.add("POST");
            result.add("PROC");
        }else if("1".equals(txResult)) {
            result.add("APRP");
        }else if("2".equals(txResult)) {
            result.add("DECL");
            result.add("POST");
            result.add("PROC");
        }

        if (result.isEmpty()) {
            return null;
        }

        ReportParameterType reportParameterType = baseConvert(reportParam);
        ArraySrtingType arrayStringValue = new ArraySrtingType();
        arrayStringValue.getString().addAll(result);
        reportParameterType.getValue().setArrayStringValue(arrayStringValue);

        return reportParameterType;
    }

    /**
     * Builds a number array from the list returned by getNumbersArray. For example, ["1", "",
     * "2.5"] becomes [1, 2.5].
     */
    private ReportParameterType convertNumberArray(UiReportParam reportParam) {
        UiReportParameterValue value = reportParam.getValue();
        List<String> numbersArray = value.getNumbersArray();
        // Nulls and blank entries (unfilled fields) are removed. Every remaining entry goes through
        // new BigDecimal, so a non-numeric entry throws NumberFormatException out of getReport.
        numbersArray.removeAll(Collections.singletonList(null));
        numbersArray.removeIf(numberValue -> !StringUtils.hasText(numberValue));
        if (numbersArray.isEmpty()) {
            return null;
        }

        ReportParameterType reportParameterType = baseConvert(reportParam);
        ArrayNumberType arrayNumberValue = new ArrayNumberType();
        // The array is attached before it is filled, so the entry ends up holding every parsed
        // number.
        reportParameterType.getValue().setArrayNumberValue(arrayNumberValue);
        for (String numberValue : numbersArray) {
            arrayNumberValue.getNumber().add(new BigDecimal(numberValue));
        }

        return reportParameterType;
    }

    /**
     * The string is copied unchanged, without trimming. Only null, empty or whitespace-only values
     * drop the parameter.
     */
    private ReportParameterType convertStringValue(UiReportParam reportParam) {
        UiReportParameterValue value = reportParam.getValue();
        if (!(StringUtils.hasText(value.getStringValue()))) {
            return null;
        }
        ReportParameterType reportParameterType = baseConvert(reportParam);
        reportParameterType.getValue().setStringValue(value.getStringValue());
        return reportParameterType;
    }

}
