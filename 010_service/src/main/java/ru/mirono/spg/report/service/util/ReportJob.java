/*
 * Runs one report generation as a Runnable. It loads the processing record by GUID, fills the
 * Jasper template whose classpath path that record names, and uses a connection from the injected
 * DataSource. It then exports the result in the record's format to reportFilePath and marks the
 * record successful. Any exception on that path is caught in run and written back to the same
 * record as an error status with an end date and the full stack trace. Because it extends
 * SpringBeanAutowiringSupport, the @Autowired DAO and DataSource are injected when the object is
 * built, even though jobs are created with new.
 */
package ru.mirono.spg.report.service.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.support.SpringBeanAutowiringSupport;

import ru.mirono.schemas.report.service.types.v1.ReportFormat;
import ru.mirono.spg.dbaccess.dao.report.RpProcessingsDao;
import ru.mirono.spg.dbaccess.model.report.RpProcessings;

/**
 * Поток генерации файла с отчетом для указанного формата
 */
public class ReportJob  extends SpringBeanAutowiringSupport implements Runnable {
	//Логгер
    private Logger logger = LoggerFactory.getLogger(ReportJob.class);

	//Параметры передаваемые в отчет
	private Map<String, Object> paramsJasper;
	//GUID вызова отчета
	private String reportProcessingGuid;
	//путь к файлу, в который следует сгенерировать отчет
	private String reportFilePath;
	
	//DAO для обработки сведений о вызовах отчетов в субд
	@Autowired
	private RpProcessingsDao rpProcessingsDao;

	//DataSource для подключения к базе данных
	@Autowired
	private DataSource dataSource;

	/**
	 * Catches every exception, so the thread running the job never ends with an exception. A
	 * failure is recorded on the processing record instead.
	 */
	@Transactional
	@Override
	public void run() {
		try {
			//выполняем отчет
			doReport();
		}
		catch(Exception ex) {
			processException(ex);
		}
	}

	/**
	 * The super() call is where the autowiring happens, before the fields below are set. The
	 * response URL from ReportData is deliberately not copied.
	 */
	public ReportJob(ReportData reportData){
		super();
		this.paramsJasper = reportData.getParamsJasper();
		this.reportProcessingGuid = reportData.getReportProcessingGuid();
		this.reportFilePath = reportData.getReportFilePath();
	}
	
	/**
	 * Logs first, so the failure stays visible even if the database update below throws. It then
	 * re-reads the record by GUID and stores the end date, error status and stack trace.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = { Exception.class })
	private void processException(Exception ex) {
		logger.error(ex.getMessage(), ex);
		
    	//заполняем информацию об ошибке в зарегистрированном нами вызове
    	RpProcessings reportProcessing = rpProcessingsDao.getById(reportProcessingGuid);
		reportProcessing.setEndDate(new Date());
		reportProcessing.setErrorStatus();
		String message = ExceptionUtils.getStackTrace(ex);
		reportProcessing.setTextError(message);
		rpProcessingsDao.update(reportProcessing);		
	}
	
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = { Exception.class })
	private void doReport() throws Exception {
        // The format string stored on the record, not anything passed in, decides which exporter
        // runs below.
        RpProcessings reportProcessing = rpProcessingsDao.getById(reportProcessingGuid);
        String reportFormat = reportProcessing.getFormat();
        
        // Starts as null so the finally block can run even if loading the resource throws;
        // IOUtils.closeQuietly ignores null.
        InputStream reportInputStream = null;
        try{
        	//получаем InputStream из ресурсов classpath с отчетом, который нужно выполнить
        	reportInputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(reportProcessing.getRpReports().getPath());
        	//получаем объект JasperPrint
        	JasperPrint jasperPrint = JasperFillManager.fillReport(reportInputStream, paramsJasper, DataSourceUtils.getConnection(dataSource));
        	
        	//создаем файл, в который будет выгружен отчет
        	File responseFile = new File(reportFilePath); 
           	// The boolean result is ignored because each exporter opens the file with
           	// FileOutputStream, which creates or truncates it anyway.
           	responseFile.createNewFile();
            // If the format is null or matches none of the five values, no exporter runs. The file
            // is left as created, and the record is still marked successful below.
            if (ReportFormat.HTML.value().equals(reportFormat)){
            	doHTMLReport(responseFile, jasperPrint);
            } else if (ReportFormat.PDF.value().equals(reportFormat)){
				doPDFReport(responseFile, jasperPrint);
            } else if (ReportFormat.EXCEL.value().equals(reportFormat)){
				doExcelReport(responseFile, jasperPrint);
            } else if (ReportFormat.XLSX.value().equals(reportFormat)){
				doXlsxReport(responseFile, jasperPrint);
            } else if (ReportFormat.WORD.value().equals(reportFormat)){
				doDocReport(responseFile, jasperPrint);
            }
			// This is reached only when filling and exporting did not throw. Otherwise the
			// exception propagates to run, which marks the record as failed.
			reportProcessing.setEndDate(new Date());
			reportProcessing.setSucessStatus();
			rpProcessingsDao.update(reportProcessing);
        } finally {
        	IOUtils.closeQuietly(reportInputStream);
        }
	}
	
	/**
	 * Uses the older setParameter API. Like the other exporters, it renders into an in-memory
	 * buffer and then writes the whole byte array to the file in one go.
	 */
	private void doHTMLReport(File responseFile, JasperPrint jasperPrint) throws Exception{
		OutputStream ouputStream = null;
		try {
			// Opening the stream truncates the file before export, so a failed export leaves an
			// empty or truncated file behind.
			ouputStream = new FileOutputStream(responseFile);  
		 	//создаем поток для генерации результата
	    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    	JRHtmlExporter exporterHTML = new JRHtmlExporter();
	    	exporterHTML.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
	    	exporterHTML.setParameter(JRExporterParameter.OUTPUT_STREAM, byteArrayOutputStream);
	    	//параметры выгрузки изображений html-документа в отдельный каталог рядом с файлом отчета
	    	exporterHTML.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, Boolean.FALSE);
	      	// A fresh random folder per export keeps images from repeated or concurrent HTML
	      	// reports in the same directory from overwriting each other.
	      	String folder = UUID.randomUUID().toString();
	    	// The directory is the report file's absolute path with the file name cut off, plus
	    	// image/<uuid>/. For example, /data/out/r1.html gives /data/out/ + image/<uuid>/.
	    	// IMAGES_URI below uses the same relative part, so the HTML's image links resolve next
	    	// to the file.
	    	exporterHTML.setParameter(JRHtmlExporterParameter.IMAGES_DIR_NAME, responseFile.getAbsolutePath().substring(0, responseFile.getAbsolutePath().indexOf(responseFile.getName())) + "image/"+ folder +"/");
	      	exporterHTML.setParameter(JRHtmlExporterParameter.IMAGES_URI, "image/"+ folder +"/");
	      	exporterHTML.setParameter(JRHtmlExporterParameter.IS_OUTPUT_IMAGES_TO_DIR, true);
	      	//выполняем экспорт отчета
	    	exporterHTML.exportReport();
	        //пишем результат в файл
	    	ouputStream.write(byteArrayOutputStream.toByteArray());
		} finally {
	  		// The stream is still null if the FileOutputStream constructor threw. Errors while
	  		// closing are swallowed.
	  		IOUtils.closeQuietly(ouputStream);
		}
	}
	
	/**
	 * Same buffer-then-write pattern, using the newer exporter input/output API. The same holds
	 * for the Excel, XLSX and DOCX methods below.
	 */
	private void doPDFReport(File responseFile, JasperPrint jasperPrint) throws JRException, IOException {
		OutputStream ouputStream = null;
		try {
			ouputStream = new FileOutputStream(responseFile);  
			//создаем поток для генерации результата
	    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    	//создаем PDF-exporter jasper
	    	JRPdfExporter exporterPDF = new JRPdfExporter();
	    	exporterPDF.setExporterInput(new SimpleExporterInput(jasperPrint));
	    	exporterPDF.setExporterOutput(new SimpleOutputStreamExporterOutput(byteArrayOutputStream));
	    	//выполняем экспорт отчета
	    	exporterPDF.exportReport();
	    	//пишем результат в файл
	    	ouputStream.write(byteArrayOutputStream.toByteArray());
		} finally {
	  		IOUtils.closeQuietly(ouputStream);
		}	
	}
	
	
	private void doExcelReport(File responseFile, JasperPrint jasperPrint) throws JRException, IOException {
		OutputStream ouputStream = null;
		try {
			ouputStream = new FileOutputStream(responseFile);  
			//создаем поток для генерации результата
	    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    	//создаем excel-exporter jasper
	    	JRXlsExporter exporter = new JRXlsExporter();
	    	exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
	    	exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(byteArrayOutputStream));
	    	//выполняем экспорт отчета
	    	exporter.exportReport();
	    	//пишем результат в файл
	    	ouputStream.write(byteArrayOutputStream.toByteArray());
		} finally {
	  		IOUtils.closeQuietly(ouputStream);
		}
	}
	
	private void doXlsxReport(File responseFile, JasperPrint jasperPrint) throws JRException, IOException {
		OutputStream ouputStream = null;
		try {
			ouputStream = new FileOutputStream(responseFile);  
			//создаем поток для генерации результата
	    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    	//создаем xlsx-exporter jasper
	    	JRXlsxExporter exporter = new JRXlsxExporter();
	    	exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
	    	exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(byteArrayOutputStream));
	    	//выполняем экспорт отчета
	    	exporter.exportReport();
	    	//пишем результат в файл
	    	ouputStream.write(byteArrayOutputStream.toByteArray());
		} finally {
	  		IOUtils.closeQuietly(ouputStream);
		}
	}
	
	/**
	 * Despite its name, this method writes DOCX through JRDocxExporter.
	 */
	private void doDocReport(File responseFile, JasperPrint jasperPrint) throws JRException, IOException {
		OutputStream ouputStream = null;
		try {
			ouputStream = new FileOutputStream(responseFile);  
			//создаем поток для генерации результата
	    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    	//создаем docx-exporter jasper
	    	JRDocxExporter exporter = new JRDocxExporter();
	    	exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
	    	exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(byteArrayOutputStream));
	    	//выполняем экспорт отчета
	    	exporter.exportReport();
	    	//пишем результат в файл
	    	ouputStream.write(byteArrayOutputStream.toByteArray());
		} finally {
	  		IOUtils.closeQuietly(ouputStream);
		}
	}
}
