/*
 * Checks a submitted partner form and records each problem against its field in the Errors object
 * instead of stopping at the first one. The id, shortName and type fields must be present. Most
 * other text fields are optional and are only length-checked when they hold text, while INN, KPP
 * and BIK must have an exact length. The URN and logo follow acquirer-only rules, the logo's size,
 * media type and pixel dimensions are checked, and an uploaded certificate must parse as X.509.
 * Logo limits come from configuration properties.
 */
package ru.mirono.spg.admin.ui.web.controller.partners.validator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;
import org.springframework.web.multipart.MultipartFile;

import ru.mirono.spg.user.validators.ValidatorBase;
import ru.mirono.spg.admin.ui.web.controller.partners.model.UiPartner;

@Component
public class UiPartnerValidator extends ValidatorBase implements Validator {
    private final static Logger log = LoggerFactory.getLogger(UiPartnerValidator.class);
    
    /**
     * Maximum lengths for the "longer than" checks; INN, KPP and BIK instead hold the exact length
     * a non-blank value must have.
     */
    private final static int ID_LENGTH = 36;
    private final static int SHORT_NAME_LENGTH = 50;
    private final static int NAME_LENGTH = 255;
	private final static int LEGAL_ADDRESS = 255;
	private final static int POSTAL_ADDRESS = 255;
    private final static int INN = 10;
    private final static int KPP = 9;
    private final static int OGRN= 13;
    private final static int BIK = 9;
    private final static int CONTACT_NAME = 255;
    private final static int CONTACT_POSITION = 255;
    private final static int CONTACT_PHONE = 50; 
    private final static int CONTACT_MAIL = 255; 
    private final static int SERVICE_ENDPOINT_URL_LENGTH = 500;
    
	/**
	 * 3 * 1024 * 1024 = 3145728 bytes, used when the constructor gets no size.
	 */
	private final static Integer DEFAULT_LOGO_MAX_SIZE = 3*1024*1024;
	
    private final static String MAIL_REGEX = "[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.[a-zA-Z]{2,4}";
    /**
     * Exactly six hex digits of either case: "0A1b2C" passes, while "0A1B2" and "0A1B2CD" fail.
     */
    private final static String URN_REGEX = "[0-9a-fA-F]{6}";
    
	/**
	 * Unlike the width and height limits, this one can also be set by the constructors; field
	 * injection runs after construction, so a Spring-created bean ends up with the configured
	 * value.
	 */
	@Value("${partner.logoMaxFileSize}")
	private Integer partnerLogoMaxFileSize;
	
	@Value("${partner.logoMaxWidth}")
	private Integer partnerLogoMaxWidth;
	
	@Value("${partner.logoMaxHeight}")
	private Integer partnerLogoMaxHeight;

    public UiPartnerValidator() {
    	this(DEFAULT_LOGO_MAX_SIZE);
    }

    /**
     * A null argument falls back to the 3 MB default.
     */
    public UiPartnerValidator(Integer partnerLogoMaxFileSize) {
    	if(partnerLogoMaxFileSize == null) {
    		partnerLogoMaxFileSize = DEFAULT_LOGO_MAX_SIZE;
    	}
        this.partnerLogoMaxFileSize = partnerLogoMaxFileSize;
    }
    
	@Override
	public boolean supports(Class<?> clazz) {
		return UiPartner.class.equals(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		// The cast assumes the target is a UiPartner, as supports declares; any other type throws
		// ClassCastException.
		UiPartner partner = (UiPartner) target;
	    if(!StringUtils.hasText(partner.getId())) {
			rejectRequiredField(errors, "id", "partner.validation.field.id");
		} else if (partner.getId().length() > ID_LENGTH){
			rejectLongField(errors, "id", "partner.validation.field.id", ID_LENGTH);
	    }

	    if(!StringUtils.hasText(partner.getShortName())) {
			rejectRequiredField(errors, "shortName", "partner.validation.field.shortName");
		} else if (partner.getShortName().length() > SHORT_NAME_LENGTH){
			rejectLongField(errors, "shortName", "partner.validation.field.shortName", SHORT_NAME_LENGTH);
	    }
        
	    // Optional fields: a blank value skips the check entirely, so only over-long text is
	    // rejected.
	    if(StringUtils.hasText(partner.getName()) && partner.getName().length() > NAME_LENGTH) {
			rejectLongField(errors, "name", "partner.validation.field.name", NAME_LENGTH);
	    }
	    if(StringUtils.hasText(partner.getLegalAddress()) && partner.getLegalAddress().length() > LEGAL_ADDRESS) {
			rejectLongField(errors, "legalAddress", "partner.validation.field.legalAddress", LEGAL_ADDRESS);
	    }
	    if(StringUtils.hasText(partner.getPostalAddress()) && partner.getPostalAddress().length() > POSTAL_ADDRESS) {
			rejectLongField(errors, "postalAddress", "partner.validation.field.postalAddress", POSTAL_ADDRESS);
	    }
	    
	    // Exact-length rule: a 9-character INN such as "123456789" is rejected because it differs
	    // from 10, while an empty INN is accepted.
	    if(StringUtils.hasText(partner.getInn()) && partner.getInn().length() != INN) {
			rejectInvalidFieldLength(errors, "inn", "partner.validation.field.inn", INN);
	    }
	    
	    if(StringUtils.hasText(partner.getKpp()) && partner.getKpp().length() != KPP) {
			rejectInvalidFieldLength(errors, "kpp", "partner.validation.field.kpp", KPP);
	    }
	    
	    // The URN is required only when the type is the literal "ACQR"; other types may leave it
	    // blank or malformed.
	    if("ACQR".equals(partner.getType())) {
		    if(!StringUtils.hasText(partner.getUrn())) {
		    	rejectRequiredField(errors, "urn");
		    } else if(!partner.getUrn().matches(URN_REGEX)) {
		    	errors.rejectValue("urn", "partner.validation.field.urn.incorrect");
		    }
    	}
	    
	    if(StringUtils.hasText(partner.getBik()) && partner.getBik().length() != BIK) {
			rejectInvalidFieldLength(errors, "bik", "partner.validation.field.bik", BIK);
	    }
	    if(StringUtils.hasText(partner.getContactName()) && partner.getContactName().length() > CONTACT_NAME) {
			rejectLongField(errors, "contactName", "partner.validation.field.contactName", CONTACT_NAME);
	    }
	    if(StringUtils.hasText(partner.getContactPosition()) && partner.getContactPosition().length() > CONTACT_POSITION) {
			rejectLongField(errors, "contactPosition", "partner.validation.field.contactPosition", CONTACT_POSITION);
	    }
	    if(StringUtils.hasText(partner.getContactPhone()) && partner.getContactPhone().length() > CONTACT_PHONE) {
			rejectLongField(errors, "contactPhone", "partner.validation.field.contactPhone", CONTACT_PHONE);
	    }
	    if(StringUtils.hasText(partner.getContactMail()) && partner.getContactMail().length() > CONTACT_MAIL) {
			rejectLongField(errors, "contactMail", "partner.validation.field.contactMail", CONTACT_MAIL);
	    }
	    // Length and format are separate checks, so an address that is both too long and malformed
	    // gets two errors.
	    if(StringUtils.hasText(partner.getContactMail()) && !partner.getContactMail().matches(MAIL_REGEX)) {
			errors.rejectValue("contactMail", "partner.validation.field.contactMail.incorrect");
	    }
	    
	    if(!StringUtils.hasText(partner.getType())) {
			rejectRequiredField(errors, "type", "partner.validation.field.type");
	    }
	    
    	if(StringUtils.hasText(partner.getServiceEndpointUrl()) && partner.getServiceEndpointUrl().length() > SERVICE_ENDPOINT_URL_LENGTH) {
    		rejectLongField(errors, "serviceEndpointUrl", "partner.validation.field.serviceEndpointUrl", SERVICE_ENDPOINT_URL_LENGTH);
    	}
    	
    	//Cert and logo checks
    	MultipartFile logo = partner.getLogo();
    	
    	// Logo checks run in a fixed order: size, then partner type, then media type, then
    	// dimensions; each early return below also skips the certificate check further down.
    	if(!logo.isEmpty()) {
    		if(logo.getSize() > partnerLogoMaxFileSize) {
    			errors.rejectValue("logo",
    			    	"partner.validation.field.logo.tooBig", 
    			    	new Object[]{Double.valueOf(partnerLogoMaxFileSize/1048576.0)}, "");
    			return;
    		}
    		// Only acquirers may upload a logo; any other type with a non-empty file is rejected.
    		if(!"ACQR".equals(partner.getType())) {
    			errors.rejectValue("logo", "partner.validation.field.logo.cannotHave");
    			return;
    		}
    		//Not empty image && size <= limit && acquirer
    		MediaType logoMediaType = MediaType.parseMediaType(logo.getContentType());
    		if(!(
    				logoMediaType.equals(MediaType.IMAGE_PNG) ||
    				logoMediaType.equals(MediaType.IMAGE_JPEG) ||
    				logoMediaType.equals(MediaType.IMAGE_GIF) ||
    				logoMediaType.equals(MediaType.valueOf("image/bmp")) ||
    				logoMediaType.equals(MediaType.valueOf("image/x-bmp"))
    			)) {
    			errors.rejectValue("logo", "partner.validation.field.logo.incorrectMime");
    		} else { //Mime type is correct && size <= limit
    			try {
					// ImageIO.read returns null when no reader recognises the bytes; the exception
					// that follows lands in the catch and is reported as an io error.
					BufferedImage image = ImageIO.read(new ByteArrayInputStream(logo.getBytes()));
					// Exceeding either limit rejects the logo; the message arguments are height
					// first, then width.
					if(image.getWidth() > partnerLogoMaxWidth || image.getHeight() > partnerLogoMaxHeight) {
		    			errors.rejectValue("logo",
		    			    	"partner.validation.field.logo.size",
		    			    	new Object[]{partnerLogoMaxHeight, partnerLogoMaxWidth}, "");
					}
				} catch (Exception e) {
					errors.rejectValue("logo","partner.validation.field.logo.io");
					log.error("Exception during image check:", e);
				}
    		}
    	}
    	
    	MultipartFile cert = partner.getCert();
    	
    	if(!cert.isEmpty()) {
    		try {
    			// Only whether the bytes parse as an X.509 certificate matters; any reading or
    			// parsing failure becomes a cert.wrong error.
    			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        		InputStream in = new ByteArrayInputStream(cert.getBytes());
    			X509Certificate certificate = (X509Certificate)certFactory.generateCertificate(in);
    		} catch(Exception e) {
				errors.rejectValue("cert", "partner.validation.field.cert.wrong");
				log.error("Exception during certificate check:", e);
			}
    	}
	}
}
