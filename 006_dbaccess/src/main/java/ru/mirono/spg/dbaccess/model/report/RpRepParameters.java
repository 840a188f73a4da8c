/*
 * Maps one parameter of a report: its name, label, description, validation pattern, required flag
 * and type, with a unique constraint so one report cannot hold two parameters of the same name. It
 * owns two lazy child collections, the allowed intervals and the additional data entries, which
 * are cascaded and orphan-removed with it. Through its LoggingBean methods it exposes a
 * property-to-column map and its table name. Before a parameter with new additional data is saved,
 * assignAddParams has to run so each child gets a guid and points back to this parameter.
 */
package ru.mirono.spg.dbaccess.model.report;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import ru.mirono.spg.dbaccess.hibernate.LoggingBean;
import ru.mirono.spg.dbaccess.model.CommonGuidEntity;

@Entity( name = "RP_REP_PARAMETERS" )
@Table( uniqueConstraints =
@UniqueConstraint( columnNames = { "REP_GUID", "NAME" } )
)
public class RpRepParameters extends CommonGuidEntity implements Serializable, LoggingBean {

    // Pairs each Java property name with its column name in six entries shared by every instance
    // and returned as is, so callers must not modify it; guid, report and both child sets are not
    // listed.
    private static final Map<String, String> PROPERTIES_MAP = new HashMap<String, String>(7);
    static {
        PROPERTIES_MAP.put( "name", "NAME" );
        PROPERTIES_MAP.put( "label", "LABEL" );
        PROPERTIES_MAP.put( "description", "DESCRIPTION" );
        PROPERTIES_MAP.put( "pattern", "PATTERN" );
        PROPERTIES_MAP.put( "isRequired", "IS_REQUIRED" );
        PROPERTIES_MAP.put( "rpRprTypes", "RPT_CODE" );
    }

    private String guid;
    private RpRprTypes rpRprTypes;
    private RpReports rpReports;
    private String name;
    private String label;
    private String description;
    private String pattern;
    private boolean isRequired;
    private Set<RpRprInterval> rpRprIntervals = new HashSet<RpRprInterval>(0);
    private Set<RpRprAddData> rpRprAddDatas = new HashSet<RpRprAddData>(0);

    public RpRepParameters() {
    }

    public RpRepParameters(String guid, RpRprTypes rpRprTypes, RpReports rpReports, String name, String label, boolean isRequired) {
        this.guid = guid;
        this.rpRprTypes = rpRprTypes;
        this.rpReports = rpReports;
        this.name = name;
        this.label = label;
        this.isRequired = isRequired;
    }

    public RpRepParameters(String guid, RpRprTypes rpRprTypes, RpReports rpReports, String name, String label, String description, String pattern, boolean isRequired, Set<RpRprInterval> rpRprIntervals) {
        this.guid = guid;
        this.rpRprTypes = rpRprTypes;
        this.rpReports = rpReports;
        this.name = name;
        this.label = label;
        this.description = description;
        this.pattern = pattern;
        this.isRequired = isRequired;
        this.rpRprIntervals = rpRprIntervals;
    }

    @Id
    @Column( name = "GUID", unique = true, nullable = false, length = 36 )
    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public void setGuid(String guid) {
        this.guid = guid;
    }

    @ManyToOne( fetch = FetchType.LAZY )
    @JoinColumn( name = "RPT_CODE", nullable = false )
    public RpRprTypes getRpRprTypes() {
        return rpRprTypes;
    }

    public void setRpRprTypes(RpRprTypes rpRprTypes) {
        this.rpRprTypes = rpRprTypes;
    }

    @ManyToOne( fetch = FetchType.LAZY )
    @JoinColumn( name = "REP_GUID", nullable = false )
    public RpReports getRpReports() {
        return rpReports;
    }

    public void setRpReports(RpReports rpReports) {
        this.rpReports = rpReports;
    }

    @Column( name = "NAME", nullable = false, length = 50 )
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    @Column( name = "PATTERN" )
    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    // The getter name isIsRequired yields the bean property isRequired, which is the key used in
    // PROPERTIES_MAP; renaming it would break that match.
    @Column( name = "IS_REQUIRED", nullable = false, precision = 1, scale = 0 )
    public boolean isIsRequired() {
        return isRequired;
    }

    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    // Cascade ALL with orphan removal: removing an interval from this set deletes its row on
    // flush, and replacing the set object instead of changing its contents can make Hibernate
    // reject the flush.
    @OneToMany( fetch = FetchType.LAZY, mappedBy = "rpRepParameters", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy( "id.seqNumber ASC" )
    public Set<RpRprInterval> getRpRprIntervals() {
        return rpRprIntervals;
    }

    public void setRpRprIntervals(Set<RpRprInterval> rpRprIntervals) {
        this.rpRprIntervals = rpRprIntervals;
    }

    // Same cascade rules as the intervals, ordered by name when loaded from the database; the
    // ordering applies to loaded sets, not to ones built in memory.
    @OneToMany( fetch = FetchType.LAZY, mappedBy = "rpRepParameters", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy( "name ASC" )
    public Set<RpRprAddData> getRpRprAddDatas() {
        return rpRprAddDatas;
    }

    public void setRpRprAddDatas(Set<RpRprAddData> rpRprAddDatas) {
        this.rpRprAddDatas = rpRprAddDatas;
    }

    @Override
    @Transient
    public Map<String, String> getLoggingPropertiesMap() {
        return PROPERTIES_MAP;
    }

    @Override
    @Transient
    public String getEntityName() {
        return "RP_REP_PARAMETERS";
    }

    // Scans the intervals linearly and returns the first whose sequence number equals the given
    // byte, or null if none matches; for example sequence 2 in a set holding 1 and 3 yields null.
    // Reading the lazy set needs an open session.
    @Transient
    public RpRprInterval getIntervalBySequence(byte sequence){
        for(RpRprInterval rpRprInterval : getRpRprIntervals()){
            if (rpRprInterval.getId().getSeqNumber() == sequence){
                return rpRprInterval;
            }
        }

        return null;
    }

    // Must run before saving a parameter whose additional data were added in memory: it gives each
    // entry a guid and sets its back-reference, because the child side owns the join column
    // through mappedBy. The set must not be null, since the loop reads the field directly.
    @Transient
    public void assignAddParams(){
        for(RpRprAddData rpRprAddData : rpRprAddDatas){
            rpRprAddData.assignGuid();
            rpRprAddData.setRpRepParameters(this);
        }
    }
}
