/*
 * Maps one allowed interval of a report parameter, keyed by a composite id of the parameter guid,
 * a name and a sequence number, with a label and description. The parent parameter owns the
 * collection of these rows and orders them by that sequence number.
 */
package ru.mirono.spg.dbaccess.model.report;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity( name = "RP_RPR_INTERVAL" )
public class RpRprInterval implements Serializable {

    private RpRprIntervalId id;
    private RpRepParameters rpRepParameters;
    private String label;
    private String description;

    public RpRprInterval() {
    }

    public RpRprInterval(RpRprIntervalId id, RpRepParameters rpRepParameters, String label) {
        this.id = id;
        this.rpRepParameters = rpRepParameters;
        this.label = label;
    }

    public RpRprInterval(RpRprIntervalId id, RpRepParameters rpRepParameters, String label, String description) {
        this.id = id;
        this.rpRepParameters = rpRepParameters;
        this.label = label;
        this.description = description;
    }

    /**
     * SEQ_NUMBER has precision 1, so sequences are single digits, which
     * RpRepParameters.getIntervalBySequence looks up as a byte.
     */
    @EmbeddedId
    @AttributeOverrides({
            @AttributeOverride( name = "rprGuid", column = @Column( name = "RPR_GUID", nullable = false, length = 36 ) ),
            @AttributeOverride( name = "name", column = @Column( name = "NAME", nullable = false, length = 50 ) ),
            @AttributeOverride( name = "seqNumber", column = @Column( name = "SEQ_NUMBER", nullable = false, precision = 1, scale = 0 ) )
    } )
    public RpRprIntervalId getId() {
        return id;
    }

    public void setId(RpRprIntervalId id) {
        this.id = id;
    }

    /**
     * RPR_GUID is also part of the id, so this mapping is read-only: the stored parent comes from
     * id.rprGuid, and setting only this reference leaves the column unchanged. Both must name the
     * same parameter for the parent's orphan removal and lookups to match.
     */
    @ManyToOne( fetch = FetchType.LAZY )
    @JoinColumn( name = "RPR_GUID", nullable = false, insertable = false, updatable = false )
    public RpRepParameters getRpRepParameters() {
        return rpRepParameters;
    }

    public void setRpRepParameters(RpRepParameters rpRepParameters) {
        this.rpRepParameters = rpRepParameters;
    }

    @Column( name = "LABEL", nullable = false, length = 30 )
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Column( name = "DESCRIPTION" )
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
