/*
 * Abstract base for merchant service operations that holds the shared collaborators injected into
 * every subclass: a Dozer mapper, JAXB and message helpers, and the partner, message, request,
 * header and system-property DAOs. Each instance also builds its own JAXB ObjectFactory.
 * Subclasses call getMessage in their startup code to turn stored message codes into prebuilt
 * results and exceptions.
 */
package ru.mirono.spg.merchant.operation;

import javax.annotation.Resource;

import org.dozer.Mapper;

import ru.mirono.schemas.spg.merchant.service.messages.v1.ObjectFactory;
import ru.mirono.spg.common.util.JAXBUtil;
import ru.mirono.spg.dbaccess.dao.HeadersDao;
import ru.mirono.spg.dbaccess.dao.MessagesDao;
import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.dao.RequestsDao;
import ru.mirono.spg.dbaccess.dao.SystemPropertiesDao;
import ru.mirono.spg.dbaccess.model.Messages;
import ru.mirono.spg.merchant.util.MessagesUtil;

/**
 * 
 *         Все операции с Merchant Service должны наследоваться от
 *         этого класса. Реализует некоторые общие методы, в том числе
 *         и DAO для работы с таблицами БД. 
 *
 */
public abstract class BaseOperation {

    public static final String WSDL_XSD_MERCHANT_SPG_MERCHANT_SERVICE_MESSAGES_V1_XSD = "wsdl/xsd/merchant/spg-merchant-service-messages-v1.xsd";
    public static final String HTTP_WWW_W3_ORG_2001_XMLSCHEMA = "http://www.w3.org/2001/XMLSchema";
	
	protected final ObjectFactory merchantObjectFactory; 
	{
		// The instance initializer runs before any constructor body, so the final factory is set
		// on every subclass instance before injection or init methods run.
		merchantObjectFactory = new ObjectFactory();
	}

	/**
	 * The bean name picks the merchant-specific Dozer mapper by name rather than by type.
	 */
	@Resource(name = "merchantDozerMapper")
    protected Mapper mapper;
	
	@Resource
	protected JAXBUtil jaxbUtil;
	@Resource
	protected MessagesUtil messagesUtil;

	@Resource
	protected PartnersDao partnersDao;
	
	@Resource
	protected MessagesDao messagesDao;
	
	@Resource
	protected RequestsDao requestsDao;
	
	@Resource
	protected HeadersDao headersDao;

	@Resource
	protected SystemPropertiesDao systemPropertiesDao;
	
	/**
	 * Returns whatever messagesDao.getById gives for the code; callers pass numeric message codes
	 * such as 0 or 30004.
	 */
	protected Messages getMessage(Integer messageCode) {
        return messagesDao.getById(messageCode);
    }
    
    /**
     * The pattern accepts exactly 1, 8 or 11 digits when matched against a whole string.
     */
    protected static final String OKATO_REGEXP = "[0-9]{1}|[0-9]{8}|[0-9]{11}";
}
