/*
 * Maps a report definition: name, description, active flag, storage path and insertion time, with
 * its parameters and the users linked to it. Parameters are a lazy, cascaded one-to-many owned by
 * RpRepParameters.rpReports, and users are the inverse side of a many-to-many owned by
 * Users.rpReportses. The class also takes part in the NullEmptyCollections and LoggingBean
 * contracts: it can drop an empty parameter set to null and exposes its property-to-column map and
 * table name.
 */
package ru.mirono.spg.dbaccess.model.report;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.springframework.util.CollectionUtils;

import ru.mirono.spg.common.model.NullEmptyCollections;
import ru.mirono.spg.dbaccess.hibernate.LoggingBean;
import ru.mirono.spg.dbaccess.model.CommonUpdateableEntity;
import ru.mirono.spg.dbaccess.model.Users;

@Entity( name = "RP_REPORTS" )
public class RpReports extends CommonUpdateableEntity implements Serializable, NullEmptyCollections, LoggingBean {

    /**
     * Holds four property-to-column pairs for scalar fields only; guid, insert date and both
     * collections are left out.
     */
    private static final Map<String, String> PROPERTIES_MAP = new HashMap<String, String>(7);
    static {
        PROPERTIES_MAP.put( "name", "NAME" );
        PROPERTIES_MAP.put( "description", "DESCRIPTION" );
        PROPERTIES_MAP.put( "isActive", "IS_ACTIVE" );
        PROPERTIES_MAP.put( "path", "PATH" );
    }

    // GUID
    private String guid;
    private String name;
    private String description;
    private boolean isActive;
    private String path;
    private Date insertDate;
    /**
     * Starts as an empty set so callers can add without a null check, but
     * setToNullEmptyCollections can later make it null.
     */
    private Set<RpRepParameters> rpRepParameterses = new HashSet<RpRepParameters>(0);
    private Set<Users> userses = new HashSet<Users>(0);

    public RpReports() {
    }

    public RpReports(String guid, String name, boolean isActive, String path, Date insertDate) {
        this.guid = guid;
        this.name = name;
        this.isActive = isActive;
        this.path = path;
        this.insertDate = insertDate;
    }

    public RpReports(String guid, String name, String description, boolean isActive, String path, Date insertDate, Set<RpRepParameters> rpRepParameterses) {
        this.guid = guid;
        this.name = name;
        this.description = description;
        this.isActive = isActive;
        this.path = path;
        this.insertDate = insertDate;
        this.rpRepParameterses = rpRepParameterses;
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

    @Column( name = "NAME", nullable = false )
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column( name = "DESCRIPTION", length = 500 )
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Column( name = "IS_ACTIVE", nullable = false, precision = 1, scale = 0 )
    public boolean isIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    @Column( name = "PATH", nullable = false, length = 500 )
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Temporal( value = TemporalType.TIMESTAMP )
    @Column( name = "INSERT_DATE", nullable = false )
    public Date getInsertDate() {
        return insertDate;
    }

    @Override
    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }

    /**
     * Cascade ALL without orphan removal: saving or deleting a report cascades to its parameters,
     * but removing a parameter from this set only breaks the in-memory link and leaves its row in
     * place. Each parameter's own rpReports must be set, since that side writes REP_GUID.
     */
    @OneToMany( fetch = FetchType.LAZY, mappedBy = "rpReports", cascade = CascadeType.ALL )
    public Set<RpRepParameters> getRpRepParameterses() {
        return rpRepParameterses;
    }

    public void setRpRepParameterses(Set<RpRepParameters> rpRepParameterses) {
        this.rpRepParameterses = rpRepParameterses;
    }

    /**
     * Replaces the parameter set with null when it is null or has no elements, since
     * CollectionUtils.isEmpty treats both alike; a set with one parameter is left as is. Callers
     * reading getRpRepParameterses afterwards must handle null.
     */
    public void setToNullEmptyCollections(){
        if(CollectionUtils.isEmpty(getRpRepParameterses())){
            this.rpRepParameterses = null;
        }
    }

    /**
     * Inverse side: adding a user here does not write the join table; the link has to be added
     * through the owning Users side.
     */
    @ManyToMany( fetch = FetchType.LAZY, mappedBy = "rpReportses" )
    public Set<Users> getUserses() {
        return userses;
    }

    public void setUserses(Set<Users> userses) {
        this.userses = userses;
    }

    @Override
    @Transient
    public Map<String, String> getLoggingPropertiesMap() {
        return PROPERTIES_MAP;
    }

    @Override
    @Transient
    public String getEntityName() {
        return "RP_REPORTS";
    }
}
