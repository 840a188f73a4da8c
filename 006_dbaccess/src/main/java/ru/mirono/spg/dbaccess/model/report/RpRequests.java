/*
 * Maps one incoming report request: its type, the response status code, the raw request and
 * response bodies, and creation, insertion and update times. Type and status are lazy many-to-one
 * references by key, and only the type is required, so a request can be stored before any response
 * exists. The header record is a one-to-one owned by RpHeaders, and the two make methods set the
 * type by its code without loading the type row.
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
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

@Entity( name = "RP_REQUESTS" )
public class RpRequests implements Serializable {

    private String guid;
    private RpRequestTypes rpRequestTypes;
    private RpRepErrors rpRepErrors;
    private String request;
    private String response;
    private Date createDateTime;
    private Date insertDate;
    private Date updateDate;
    private RpHeaders rpHeaders;

    public RpRequests() {
    }

    /**
     * Minimal constructor covering only the NOT NULL columns: guid, type and insert date.
     */
    public RpRequests(String guid, RpRequestTypes rpRequestTypes, Date insertDate) {
        this.guid = guid;
        this.rpRequestTypes = rpRequestTypes;
        this.insertDate = insertDate;
    }

    public RpRequests(String guid, RpRequestTypes rpRequestTypes, RpRepErrors rpRepErrors, String request, String response, Date createDateTime, Date insertDate, Date updateDate, RpHeaders rpHeaders) {
        this.guid = guid;
        this.rpRequestTypes = rpRequestTypes;
        this.rpRepErrors = rpRepErrors;
        this.request = request;
        this.response = response;
        this.createDateTime = createDateTime;
        this.insertDate = insertDate;
        this.updateDate = updateDate;
        this.rpHeaders = rpHeaders;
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
    @JoinColumn( name = "REQUEST_TYPE", nullable = false )
    public RpRequestTypes getRpRequestTypes() {
        return rpRequestTypes;
    }

    public void setRpRequestTypes(RpRequestTypes rpRequestTypes) {
        this.rpRequestTypes = rpRequestTypes;
    }

    /**
     * RESPONSE_CODE is nullable, so this stays null until a status is assigned; this is the owning
     * side of the request set in RpRepErrors.
     */
    @ManyToOne( fetch = FetchType.LAZY )
    @JoinColumn( name = "RESPONSE_CODE" )
    public RpRepErrors getRpRepErrors() {
        return rpRepErrors;
    }

    public void setRpRepErrors(RpRepErrors rpRepErrors) {
        this.rpRepErrors = rpRepErrors;
    }

    /**
     * Request and response bodies are stored through TextType as unbounded text, so their size is
     * not capped by a column length.
     */
    @Lob
    @Column( name = "REQUEST" )
    @Type( type = "org.hibernate.type.TextType" )
    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    @Lob
    @Column( name = "RESPONSE" )
    @Type( type = "org.hibernate.type.TextType" )
    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    @Temporal( TemporalType.TIMESTAMP )
    @Column( name = "CREATE_DATE_TIME" )
    public Date getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(Date createDateTime) {
        this.createDateTime = createDateTime;
    }

    @Temporal( TemporalType.TIMESTAMP )
    @Column( name = "INSERT_DATE", nullable = false )
    public Date getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }

    @Temporal( TemporalType.TIMESTAMP )
    @Column( name = "UPDATE_DATE" )
    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Inverse side owned by RpHeaders.rpRequests: setting it here does not link the rows in the
     * database. Hibernate cannot proxy the inverse side of a one-to-one, so the lazy setting may
     * not take effect and the header may load with the request.
     */
    @OneToOne( fetch = FetchType.LAZY, mappedBy = "rpRequests" )
    public RpHeaders getRpHeaders() {
        return rpHeaders;
    }

    public void setRpHeaders(RpHeaders rpHeaders) {
        this.rpHeaders = rpHeaders;
    }

    /**
     * Sets the type to a key-only RpRequestTypes with code GRPL, and the next method does the same
     * with GRPR; only the code is filled in on that type object.
     */
    public void makeGetReportListType() {
        this.setRpRequestTypes(new RpRequestTypes("GRPL"));
    }

    public void makeGetReportType() {
        this.setRpRequestTypes(new RpRequestTypes("GRPR"));
    }
}
