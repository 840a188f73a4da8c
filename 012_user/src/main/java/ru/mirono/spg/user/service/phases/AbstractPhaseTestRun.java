/*
 * Shared base for partner test phases: it holds the SPG and portal party descriptions, the DAO for
 * test results and the two SOAP clients that subclasses call. After injection, init loads both
 * parties from the partners DAO, turns each into a SystemType for request headers, and points the
 * merchant client at the SPG endpoint with a receive timeout. Subclasses then build headers with
 * createHeader for calls from SPG to a partner, or createSpgHeader for calls from the portal to
 * SPG. Both methods read fields set in init, so init must have run first.
 */
package ru.mirono.spg.user.service.phases;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.xml.ws.BindingProvider;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.transaction.annotation.Transactional;

import ru.mirono.schemas.spg.acquirer.service.v1.AcquirerServiceInterface;
import ru.mirono.schemas.spg.merchant.service.v1.MerchantServiceInterface;
import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.SystemType;
import ru.mirono.schemas.spg.service.common.v1.VersionPOCode;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.dao.PartnerTestResultsDao;
import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.model.Partners;

/**
 * Класс содержащий базовую реализацию для сервисов тестирования.
 */
public abstract class AbstractPhaseTestRun implements PhaseTestRun {

    /**
     * Тестовый логгер.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractPhaseTestRun.class);

    /**
     * Отправитель (SPG).
     */
    private SystemType spgSender;

    /**
     * Отправитель (Портал).
     */
    private SystemType portalSender;

    /**
     * Партнер (SPG).
     */
    private Partners spgMerchant;

    /**
     * Партнер (PORTAL).
     */
    private Partners portal;

    /**
     * DAO для работы с результатами тестов.
     */
    @Resource
    protected PartnerTestResultsDao partnerTestResultsDao;

    /**
     * Клиент для работы с сервисом acquirer.
     */
    @Resource(name = "acquirerServiceClient")
    protected AcquirerServiceInterface acquirerServiceClient;

    /**
     * Клиент для работы с сервисом merchant.
     */
    @Resource(name = "merchantServiceClient")
    protected MerchantServiceInterface merchantServiceClient;

    /**
     * Таймаут ожидания ответа
     */
    @Value("${acquirer.service.receive.commission.connect.timeout}")
    protected int connectTimeout;

    /** DAO для контрагента. */
    @Autowired
    private PartnersDao partnersDao;

    /**
     * Runs once after dependency injection. If a lookup yields no record, the dereference right
     * after it throws and bean creation fails.
     */
    @Transactional
    @PostConstruct
    public void init() {
        // спг
        spgMerchant = partnersDao.getById(Partners.SPG_MERCHANT);
        // The SPG party is reused as sender in createHeader and as recipient in createSpgHeader;
        // only its key and short name are copied into it.
        spgSender = new SystemType();
        spgSender.setId(spgMerchant.getPartnersKey());
        spgSender.setShortName(spgMerchant.getShortName());
        // портал
        portal = partnersDao.getById(Partners.PORTAL);
        // The portal party serves only as the sender in createSpgHeader.
        portalSender = new SystemType();
        portalSender.setId(portal.getPartnersKey());
        portalSender.setShortName(portal.getShortName());
        
        // The merchant client is configured once here because every call on it goes to the SPG
        // merchant endpoint; the acquirer client is instead re-pointed on each run by the
        // subclasses.
        Map<String, Object> requestContext = ((BindingProvider)this.merchantServiceClient).getRequestContext();
        requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, spgMerchant.getServiceEndpointUrl());
        Client client = ClientProxy.getClient(this.merchantServiceClient);
        HTTPConduit http = (HTTPConduit) client.getConduit();
        // The injected connectTimeout value is applied as the CXF receive timeout, which is how
        // long to wait for a response, in milliseconds. A new policy replaces any earlier one on
        // the conduit.
        HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
        httpClientPolicy.setReceiveTimeout(connectTimeout);
        http.setClient(httpClientPolicy);
       }

    /**
     * Создание заголовка для тестовых операций.
     * @param acquirer - партнер.
     * @return заголовок для запроса.
     */
    protected HeaderRequestType createHeader(Partners acquirer){
		// Builds a header for a call from SPG to the given partner. The version is fixed, and a
		// fresh random UUID and the current time make each header distinct, so two calls give two
		// different request IDs.
		HeaderRequestType headerRequest = new HeaderRequestType();

		headerRequest.setVersion(VersionPOCode.V_1_16_2);
		headerRequest.setRequestUUID(UUID.randomUUID().toString());
		headerRequest.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));

        headerRequest.setSender(spgSender);

		// The recipient is built from the partner's key and short name.
		SystemType recipient = new SystemType();
		recipient.setId(acquirer.getPartnersKey());
		recipient.setShortName(acquirer.getShortName());
		headerRequest.setRecipient(recipient);
    	return headerRequest;
    }
    
    /**
     * Создание заголовка для  RegisterPayment тестовых операций.
     * @param acquirer - партнер.
     * @return заголовок для запроса.
     */
    protected HeaderRequestType createSpgHeader(Partners acquirer){
    	// Uses the same fixed version, fresh UUID and timestamp as createHeader, but the message
    	// goes from the portal to SPG; the acquirer argument is not read.
    	HeaderRequestType headerRequest = new HeaderRequestType();

    	headerRequest.setVersion(VersionPOCode.V_1_16_2);
    	headerRequest.setRequestUUID(UUID.randomUUID().toString());
    	headerRequest.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));

        // Both SystemType objects come from init and are shared by every header built here.
        headerRequest.setSender(portalSender);
        headerRequest.setRecipient(spgSender);
        
    	return headerRequest;
    }
    
}
