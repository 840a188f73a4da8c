/*
 * Maps the RP_REP_ERRORS lookup table of numeric status codes with their text and description,
 * which RpProcessings and RpRequests reference by code. The three constants are the codes those
 * classes assign for success, in-progress and error states.
 */
package ru.mirono.spg.dbaccess.model.report;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity( name = "RP_REP_ERRORS" )
public class RpRepErrors implements Serializable {

    /**
     * The three codes are consecutive, 80000 to 80002, and fit the five-digit CODE column.
     */
    public static final int SUCCESS = 80000;

    public static final int IN_PROCESSING = 80001;

    public static final int ERROR = 80002;


    private int code;
    private String text;
    private String description;
    private Set<RpRequests> rpRequestses = new HashSet<RpRequests>(0);

    public RpRepErrors() {
    }

    /**
     * Builds a key-only instance, as the status helpers in RpProcessings do; text stays null
     * although its column is NOT NULL, so such an instance serves as a reference, not as a row to
     * insert.
     */
    public RpRepErrors(int code) {
        this.code = code;
    }

    public RpRepErrors(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public RpRepErrors(int code, String text, String description, Set<RpRequests> rpRequestses) {
        this.code = code;
        this.text = text;
        this.description = description;
        this.rpRequestses = rpRequestses;
    }

    @Id
    @Column( name = "CODE", unique = true, nullable = false, precision = 5, scale = 0 )
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Column( name = "TEXT", nullable = false )
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Column( name = "DESCRIPTION" )
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Inverse side of RpRequests.rpRepErrors: adding to this set writes nothing, and RESPONSE_CODE
     * changes only through the request's own setter.
     */
    @OneToMany( fetch = FetchType.LAZY, mappedBy = "rpRepErrors" )
    public Set<RpRequests> getRpRequestses() {
        return rpRequestses;
    }

    public void setRpRequestses(Set<RpRequests> rpRequestses) {
        this.rpRequestses = rpRequestses;
    }
}
