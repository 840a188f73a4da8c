/*
 * Lets the audit writer map entity properties to logged parameter names and name the entity.
 */
package ru.mirono.spg.dbaccess.hibernate;

import java.util.Map;

public interface LoggingBean {

    Map<String, String> getLoggingPropertiesMap();

    String getEntityName();

}
