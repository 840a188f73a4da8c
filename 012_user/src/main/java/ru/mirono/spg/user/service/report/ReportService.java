/*
 * Builds xlsx test reports with Apache POI, one sheet with a header row and one row per partner
 * test result. getFullExport loads the current user's partner, copies its results, sorts them by
 * phase order and passes them to createWorkbook; getExport looks up a single result by GUID and
 * fails with PartnerTestResultNotFoundException when none exists. Both return an in-memory
 * Workbook and leave writing it out to the caller.
 */
package ru.mirono.spg.user.service.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Component;

import ru.mirono.spg.dbaccess.dao.PartnerTestResultsDao;
import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.model.phases.PartnerTestResults;
import ru.mirono.spg.user.service.exception.PartnerTestResultNotFoundException;
import ru.mirono.spg.user.util.ControllerUtils;

/**
 * Протокол испытаний в формате xlsx: одна строка на результат этапа.
 */
@Component
public class ReportService {

    /**
     * Column titles in the order createWorkbook writes the values array; adding or moving a column
     * means changing both in step.
     */
    private static final String[] HEADERS = {"Партнёр", "Код этапа", "Этап", "Статус", "Дата испытания",
            "Код результата", "Текст результата", "Идентификатор ресурса", "Запрос", "Ответ"};

    @Resource
    private PartnersDao partnersDao;

    @Resource
    private PartnerTestResultsDao partnerTestResultsDao;

    /**
     * Все результаты партнёра текущего пользователя в порядке этапов.
     */
    public Workbook getFullExport() {
        // Copied into a new list so it can be sorted without touching the partner's own
        // collection.
        List<PartnerTestResults> results = new ArrayList<>(
                partnersDao.getById(ControllerUtils.getPartnerId()).getPartnerTestResultses());
        // BeanComparator reads the nested property testPhases.orderNumber, so every result must
        // have a test phase.
        Collections.sort(results, new BeanComparator("testPhases.orderNumber"));
        return createWorkbook(results);
    }

    /**
     * Один результат этапа по его GUID.
     */
    public Workbook getExport(String guid) throws PartnerTestResultNotFoundException {
        PartnerTestResults result = partnerTestResultsDao.getById(guid);
        // A missing result becomes a checked exception instead of an empty workbook.
        if (result == null) {
            throw new PartnerTestResultNotFoundException("Test result not found");
        }
        return createWorkbook(Collections.singletonList(result));
    }

    private Workbook createWorkbook(List<PartnerTestResults> results) {
        // XSSFWorkbook writes the xlsx format; row 0 holds the headers and data starts at row 1.
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet("Протокол");
        Row header = sheet.createRow(0);
        for (int i = 0; i < HEADERS.length; i++) {
            header.createCell(i).setCellValue(HEADERS[i]);
        }
        int rowNumber = 1;
        for (PartnerTestResults result : results) {
            Row row = sheet.createRow(rowNumber++);
            String[] values = {result.getPartners().getShortName(), result.getTestPhases().getCode(),
                    result.getTestPhases().getName(), result.getTestResultStatuses().getName(),
                    result.getTestDate() != null ? result.getTestDate().toString() : null, result.getResultCode(),
                    result.getResultText(), result.getResourceId(), result.getRequestText(), result.getResponseText()};
            for (int i = 0; i < values.length; i++) {
                row.createCell(i).setCellValue(values[i]);
            }
        }
        return workbook;
    }
}
