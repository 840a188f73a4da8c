/**
 * Sets the default XML namespace for the JAXB types in this package.
 */
@XmlSchema(namespace = "http://schemas.mirono.ru/report/service/types/v1")
package ru.mirono.schemas.report.service.types.v1;

import javax.xml.bind.annotation.XmlSchema;
