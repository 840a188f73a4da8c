package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.mirono.spg.dbaccess.hibernate.LoggingBean;

/**
 * Модель для системных констант 
 * 
 */
@Entity(name="SYSTEM_PROPERTIES")
public class SystemProperties implements Serializable, LoggingBean {

	/**
	 * Maps bean property names to column names for getLoggingPropertiesMap. Only name and value
	 * are listed; code, the key, is not in the map.
	 */
	private static final Map<String, String> PROPERTIES_MAP = new HashMap<String, String>(7);
	static {
		PROPERTIES_MAP.put("name", "NAME");
		PROPERTIES_MAP.put("value", "VALUE");
	}
	
	/**
	 * Код системного свойства прификса пути для логотипов эквайеров 
	 */
	public static final String ACQUIRER_LOGOS_DIRECTORY_PREFIX_CODE = "spg.ui.acquirer.logos.directory.prefix";

	/**
	 * Код системного свойства прификса URL для логотипов эквайеров 
	 */
	public static final String ACQUIRER_LOGOS_URL_PREFIX_CODE = "spg.ui.acquirer.logos.url.prefix";

	/**
	 * Код системного свойства префикса пути для отчетов 
	 */
	public static final String REPORT_DIRECTORY_PREFIX_CODE = "report.directory.prefix";

	/**
	 * Код системного свойства префикса URL для отчетов 
	 */
	public static final String REPORT_URL_PREFIX_CODE = "report.url.prefix";

	/**
	 * Код системного свойства валидации услуг ТСП
	 */
	public static final String MERCHANT_SERVICE_VALIDATION = "spg.merchant.service.validation.on";

	public static final String SPG_ADMIN_CONFIG_DIRECTORY_PREFIX = "spg.admin.config.directory.prefix";

	
	/** 
	 * Начало URL для тип-страниц этапа тестирования 
	 */
	public static final String TEST_PHASES_URL_PREFIX = "spg.test.phases.documents.url.prefix";

	/**
	 * Начало пути для тип-страниц этапа тестирования 
	 */
	public static final String TEST_PHASES_DIRECTORY_PREFIX = "spg.test.phases.documents.directory.prefix";

	/**
	 * Режим тестирования ШПС, однако включен или нет 
	 */
	public static final String TEST_MODE = "spg.test.phases.on";
	
	
	/**
	 * Время ожидания извещения рус ТСП об учете платежа 
	 */
	public static final String SPG_WEB_RECIEVE_COMMISSION_TIMEOUT = "spg.web.recieve.commission.timeout";

	/**
	 * Время для ТСП для подтверждения платежа  
	 */
	public static final String SPG_WEB_RECIEVE_COMMISSION_TIME_LIMIT = "spg.web.recieve.commission.time.limit";
	
	/**
	 * Primary key. The *_CODE and other String constants in this class are the expected values of
	 * this field.
	 */
	private String code;
	
    private String name;
    
    private String value;

    public SystemProperties() {
	}

	public SystemProperties(String code, String name, String value) {
	    this.code = code;
	    this.name = name;
	    this.value = value;
    }


    @Id 	
    @Column(name="CODE", unique=true, nullable=false)
	public String getCode() {
    	return code;
    }

	public void setCode(String code) {
    	this.code = code;
    }

	
    @Column(name="NAME", nullable=false)
	public String getName() {
    	return name;
    }

	public void setName(String name) {
    	this.name = name;
    }

	
    /**
     * VALUE is non-null and at most 500 characters; longer or null values fail on insert.
     */
    @Column(name="VALUE", nullable=false, length=500)
	public String getValue() {
    	return value;
    }
	public void setValue(String value) {
    	this.value = value;
    }

	
	@Override
	@Transient
	public Map<String, String> getLoggingPropertiesMap() {
		// Returns the one static map shared by all instances, so callers must not modify it.
		return PROPERTIES_MAP;
	}

	@Override
	@Transient
	public String getEntityName() {
		// Kept equal to the @Entity name above.
		return "SYSTEM_PROPERTIES";
	}
}
