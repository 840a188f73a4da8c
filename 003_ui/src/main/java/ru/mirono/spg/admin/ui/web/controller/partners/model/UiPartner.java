/*
 * Form and view model for a partner: a set of plain read/write properties with no validation,
 * defaults or derived values. Checks on the registration codes, contact data or endpoint URL
 * happen nowhere in this class. Two uploaded files ride along but are kept out of serialization,
 * so a serialized copy keeps only the text fields and flags.
 */
package ru.mirono.spg.admin.ui.web.controller.partners.model;

import java.io.Serializable;

import org.springframework.web.multipart.MultipartFile;

/**
 * Партнер в веб интерфейсе (отображается Dozer'ом из {@link ru.mirono.spg.dbaccess.model.Partners}); logo и cert -
 * файлы, загруженные с формы.
 */
public class UiPartner implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized forms readable as long as the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String shortName;
    private String name;
    private String legalAddress;
    private String postalAddress;
    /**
     * inn, kpp, ogrn and bik are kept as strings, which preserves leading zeros and whatever
     * formatting was entered. No length or checksum test is made here.
     */
    private String inn;
    private String kpp;
    private String ogrn;
    private String bik;
    private String contactName;
    private String contactPosition;
    private String contactPhone;
    private String contactMail;
    /**
     * type and paymentMethod are free-form strings; the set of allowed values is not enforced in
     * this class.
     */
    private String type;
    private String urn;
    private String serviceEndpointUrl;
    private String senderId;
    private String paymentMethod;
    /**
     * This is a primitive, so a new instance starts inactive, and it stays false unless something
     * sets it to true.
     */
    private boolean active;
    /**
     * The insert date is held only as already formatted text; this class does no parsing or
     * formatting, so its format is whatever the filler produced.
     */
    private String insertDateString;
    /**
     * This flag is kept apart from the cert file field; the getter isIsCert makes the bean
     * property name "isCert". Nothing here sets the flag when a file is uploaded.
     */
    private boolean isCert;
    /**
     * logoPath is a stored path string, independent of the uploaded logo file; nothing here ties
     * the two together.
     */
    private String logoPath;
    /**
     * transient: the MultipartFile uploads are skipped by serialization, so after deserialization
     * logo and cert are null and only logoPath and isCert remain.
     */
    private transient MultipartFile logo;
    private transient MultipartFile cert;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLegalAddress() {
        return legalAddress;
    }

    public void setLegalAddress(String legalAddress) {
        this.legalAddress = legalAddress;
    }

    public String getPostalAddress() {
        return postalAddress;
    }

    public void setPostalAddress(String postalAddress) {
        this.postalAddress = postalAddress;
    }

    public String getInn() {
        return inn;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public String getKpp() {
        return kpp;
    }

    public void setKpp(String kpp) {
        this.kpp = kpp;
    }

    public String getOgrn() {
        return ogrn;
    }

    public void setOgrn(String ogrn) {
        this.ogrn = ogrn;
    }

    public String getBik() {
        return bik;
    }

    public void setBik(String bik) {
        this.bik = bik;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPosition() {
        return contactPosition;
    }

    public void setContactPosition(String contactPosition) {
        this.contactPosition = contactPosition;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactMail() {
        return contactMail;
    }

    public void setContactMail(String contactMail) {
        this.contactMail = contactMail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrn() {
        return urn;
    }

    public void setUrn(String urn) {
        this.urn = urn;
    }

    public String getServiceEndpointUrl() {
        return serviceEndpointUrl;
    }

    public void setServiceEndpointUrl(String serviceEndpointUrl) {
        this.serviceEndpointUrl = serviceEndpointUrl;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getInsertDateString() {
        return insertDateString;
    }

    public void setInsertDateString(String insertDateString) {
        this.insertDateString = insertDateString;
    }

    public boolean isIsCert() {
        return isCert;
    }

    public void setIsCert(boolean isCert) {
        this.isCert = isCert;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public MultipartFile getLogo() {
        return logo;
    }

    public void setLogo(MultipartFile logo) {
        this.logo = logo;
    }

    public MultipartFile getCert() {
        return cert;
    }

    public void setCert(MultipartFile cert) {
        this.cert = cert;
    }
}
