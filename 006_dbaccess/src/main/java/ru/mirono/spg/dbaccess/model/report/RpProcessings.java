/*
 * Maps one row of RP_PROCESSINGS, which ties a report request to the report being produced, its
 * current status, the output format and the resulting URL, plus start and end times and any error
 * text. Mapping annotations sit on the getters, so Hibernate reads and writes state through the
 * getter and setter pairs rather than the fields. The request, status and report links are lazy
 * many-to-one references whose foreign-key columns are all declared NOT NULL, so each must be set
 * before the row is flushed. The status is normally switched through the three shorthand methods
 * at the end, which replace the status reference by code.
 */
package ru.mirono.spg.dbaccess.model.report;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;

@Entity( name = "RP_PROCESSINGS" )
public class RpProcessings implements Serializable {

    private String guid;
    private RpRequests rpRequests;
    private RpRepErrors rpRepErrors;
    private RpReports rpReports;
    private String format;
    private String reportUrl;
    private Date insertDate;

    private Date endDate;
    private String textError;

    public RpProcessings() {
    }

    /**
     * Builds a row that is still in progress: end date and error text stay null, matching the two
     * nullable columns END_DATE and TEXT_ERROR.
     */
    public RpProcessings(String guid, RpRequests rpRequests, RpRepErrors rpRepErrors, RpReports rpReports, String format, String reportUrl, Date insertDate) {
        this.guid = guid;
        this.rpRequests = rpRequests;
        this.rpRepErrors = rpRepErrors;
        this.rpReports = rpReports;
        this.format = format;
        this.reportUrl = reportUrl;
        this.insertDate = insertDate;
    }

    public RpProcessings(String guid, RpRequests rpRequests, RpRepErrors rpRepErrors, RpReports rpReports, String format, String reportUrl, Date insertDate, Date endDate, String textError) {
        this.guid = guid;
        this.rpRequests = rpRequests;
        this.rpRepErrors = rpRepErrors;
        this.rpReports = rpReports;
        this.format = format;
        this.reportUrl = reportUrl;
        this.insertDate = insertDate;
        this.endDate = endDate;
        this.textError = textError;
    }

    @Id
    @Column( name = "GUID", unique = true, nullable = false, length = 36 )
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @ManyToOne( fetch = FetchType.LAZY )
    @JoinColumn( name = "REQUEST_GUID", nullable = false )
    public RpRequests getRpRequests() {
        return rpRequests;
    }

    public void setRpRequests(RpRequests rpRequests) {
        this.rpRequests = rpRequests;
    }

    /**
     * The status is stored in STATUS_CODE as the key of an RpRepErrors row; because the reference
     * is lazy, reading its text or description outside an open session can fail, while its code
     * comes from the key alone.
     */
    @ManyToOne( fetch = FetchType.LAZY )
    @JoinColumn( name = "STATUS_CODE", nullable = false )
    public RpRepErrors getRpRepErrors() {
        return rpRepErrors;
    }

    public void setRpRepErrors(RpRepErrors rpRepErrors) {
        this.rpRepErrors = rpRepErrors;
    }

    @ManyToOne( fetch = FetchType.LAZY )
    @JoinColumn( name = "REPORT_GUID", nullable = false )
    public RpReports getRpReports() {
        return rpReports;
    }

    public void setRpReports(RpReports rpReports) {
        this.rpReports = rpReports;
    }

    @Column( name = "FORMAT", nullable = false, length = 10 )
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    @Column( name = "REPORT_URL", nullable = false, length = 500 )
    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    @Temporal( TemporalType.TIMESTAMP )
    @Column( name = "INSERT_DATE", nullable = false )
    public Date getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "END_DATE")
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Error text goes through Hibernate's TextType as an unbounded text column rather than a
     * length-limited varchar, so long messages are not cut by a column length.
     */
    @Lob
    @Column(name = "TEXT_ERROR")
    @Type(type = "org.hibernate.type.TextType")
    public String getTextError() {
        return textError;
    }

    public void setTextError(String textError) {
        this.textError = textError;
    }

    /**
     * Each status helper swaps in a new RpRepErrors that carries only its code, for example 80000
     * for success, so only STATUS_CODE is meaningful on it and its text and description are null
     * on that instance.
     */
    @Transient
    public void setSucessStatus() {
        this.setRpRepErrors(new RpRepErrors(RpRepErrors.SUCCESS));
    }

    @Transient
    public void setInProcessiongStatus(){
        this.setRpRepErrors(new RpRepErrors(RpRepErrors.IN_PROCESSING));
    }

    @Transient
    public void setErrorStatus(){
        this.setRpRepErrors(new RpRepErrors(RpRepErrors.ERROR));
    }
}
