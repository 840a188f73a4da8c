package ru.mirono.spg.common.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@Component
public class JAXBUtil {

    /**
     * The context is thread-safe; marshallers and unmarshallers are not, so every method creates
     * its own from it. Schema, event handler and formatting set by one call do not reach another.
     */
    @Autowired
    private JAXBContext jaxbContext;

    private final Logger logger = LoggerFactory.getLogger(getClass().getName());

    /**
	 * Преобразование JaxbElement в xml-строку. Другими словами маршализация и
	 * визуальное представление xml.
	 *
	 * @param jaxObect
	 */
	public <T> String jaxbObjectToStr(JAXBElement<T> jaxObect) throws JAXBException, IOException {

		try {

			Marshaller marshaller = jaxbContext.createMarshaller();
			// No schema, so this output is not validated.
			marshaller.setSchema(null);

			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			StringWriter xout = new StringWriter();
			marshaller.marshal(jaxObect, xout);

			String xml = xout.toString();

			// Closing a StringWriter has no effect; the content is already taken.
			xout.close();

			return xml;

		} catch (JAXBException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Преобразование JaxbElement в xml-строку. Другими словами маршализация и
	 * визуальное представление xml.
	 *
	 * @param jaxObect
	 */
	public <T> String jaxbObjectToStrWithValidate(JAXBElement<T> jaxObect, Schema schema) throws JAXBException, IOException {

		try {

			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setSchema(schema);

			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			StringWriter xout = new StringWriter();
			marshaller.marshal(jaxObect, xout);

			String xml = xout.toString();

			xout.close();

			return xml;

		} catch (JAXBException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * This only validates, because the output goes to a SAX handler that ignores it. A violation
	 * throws, as the new marshaller has the default event handler.
	 */
	public <T> void jaxbValidation(JAXBElement<T> jaxObect, Schema schema) throws JAXBException {
		Marshaller marshaller = jaxbContext.createMarshaller();
		marshaller.setSchema(schema);
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

		marshaller.marshal(jaxObect, new DefaultHandler());
	}

	/**
	 * Преобразование JaxbElement в xml-строку. Другими словами маршализация и
	 * визуальное представление xml.
	 *
	 * @param jaxObect
	 */
	public <T> String jaxbObjectToStrWithValidate(JAXBElement<T> jaxObect, Schema schema,
			ValidationEventHandler handler) {

		// Returns null on any failure, and errors are only logged.
		String xml = null;
		try {
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setSchema(schema);
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			marshaller.setEventHandler(handler);
			StringWriter xout = new StringWriter();
			marshaller.marshal(jaxObect, xout);

			xml = xout.toString();

			xout.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return xml;
	}

	/**
	 * Преобразование xml строки в объект.
	 *
	 * @param xml   xml строка.
	 * @param clazz класс объекта в который осуществоляется парсинг.
	 * @return xml представленный в JaxbObject
	 */
	public <T> T stringToJaxbObject(String xml, Class clazz)
            throws JAXBException, IOException, ParserConfigurationException, SAXException {

		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			// Important to set this, otherwise namespace info is ignored.
			dbf.setNamespaceAware(true);
			// Forbid DOCTYPE declarations to prevent external entity resolution.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// getBytes uses the platform default charset, which must match the encoding the XML
			// declares, or non-ASCII text is misread.
			Document doc = db.parse(new ByteArrayInputStream(xml.getBytes()));

			Element element = doc.getDocumentElement();

			// Binding by clazz allows a root element with no global declaration. getValue strips
			// the JAXBElement wrapper.
			return (T) jaxbContext.createUnmarshaller().unmarshal(element, clazz).getValue();

		} catch (JAXBException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (ParserConfigurationException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (SAXException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}

	}

	/**
	 * Запись переданного xml в debug лог.
	 */
	public <T extends JAXBElement> void addJaxbToDebugLog(T response, String comment){
		// Marshals even when debug is off. Failures are logged, never thrown.
		try {
			String responseString = jaxbObjectToStr(response);

			String currentComment = comment != null? comment: "";

			logger.debug(currentComment + responseString);
		} catch (Exception ex){
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Преобразование xml строки в объект.
	 *
	 * @param xml xml строка.
	 * @return xml представленный в JaxbObject
	 */
	public <T> T strToJaxbObject(String xml)
			throws JAXBException, IOException {

		// Creates a new context for this fixed package on every call, separate from the injected
		// context. The root must unmarshal to a JAXBElement or the cast fails.
		JAXBContext jaxbContext = JAXBContext
				.newInstance("ru.mirono.ebpp.test.client.generated");

		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

		return (T) ((JAXBElement) unmarshaller.unmarshal(new ByteArrayInputStream(xml.getBytes())))
				.getValue();

	}

	public <T> File jaxbObjectToFile(JAXBElement<T> jaxObect, String filePath)
			throws JAXBException, IOException {
		try {

			// No schema, and the default event handler.
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);

			File out = new File(filePath);
			marshaller.marshal(jaxObect, out);

			return out;

		} catch (JAXBException e) {
			e.printStackTrace();
			throw e;
		}

	}

	public <T> T fileToJaxbObject(File xml, Class clazz)
			throws JAXBException, IOException {

		// Returns the raw result, which is a JAXBElement wrapper when the root has no class of its
		// own.
		return (T) jaxbContext.createUnmarshaller().unmarshal(xml);
	}

	/**
	 * Same parsing as stringToJaxbObject but from a file. The type is given, so the root needs no
	 * global declaration.
	 */
	public <T> T fileNonRottToJaxbObject(File xml, Class clazz)
			throws JAXBException, ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Important to set this, otherwise namespace info is ignored.
		dbf.setNamespaceAware(true);
		// Forbid DOCTYPE declarations to prevent external entity resolution.
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(xml);

		Element element = doc.getDocumentElement();

		return (T) jaxbContext.createUnmarshaller().unmarshal(element, clazz).getValue();

	}

}
