/**
 * Assigns the XML types and elements of this package to the common v1 namespace.
 */
@XmlSchema(namespace = "http://schemas.mirono.ru/report/service/common/v1")
package ru.mirono.schemas.report.service.common.v1;

import javax.xml.bind.annotation.XmlSchema;
