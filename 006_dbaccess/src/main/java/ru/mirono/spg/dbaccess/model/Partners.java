/*
 * JPA entity for the PARTNERS table, holding a partner's requisites, contact data, type, test
 * status, commission link, rating counters and test-phase results. Alongside the mapped
 * properties, @Transient methods classify the partner by type code or key, format and compute its
 * commission from the linked Commissions row, and manage test-phase results against a static
 * prerequisite table. Counters raised by the increase methods feed the metric methods (Ker, Kcom,
 * Rcp, Rcach, Kopl), which getRatingRc combines and getRating blends with the average user score
 * Rp. The derived methods read lazily fetched associations (type, commissions, test results,
 * users), so these must be loadable when the methods are called.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.time.DateUtils;
import org.hibernate.annotations.Type;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

import ru.mirono.spg.dbaccess.hibernate.LoggingBean;
import ru.mirono.spg.dbaccess.model.phases.PartnerTestResults;
import ru.mirono.spg.dbaccess.model.phases.PartnerTestStatuses;
import ru.mirono.spg.dbaccess.model.phases.TestPhases;

@Entity(name = "PARTNERS")
public class Partners implements Serializable, LoggingBean {
    /**
     * Maps entity property names to column names and is returned by getLoggingPropertiesMap for
     * the LoggingBean contract; every instance shares this one mutable map, so a caller that
     * changes the returned map changes it for all partners.
     */
    private static final Map<String, String> PROPERTIES_MAP = new HashMap<>(16);

    /**
     * Maps a test phase code to the phase codes whose results must be completed before it may run;
     * isRunAllowed reads it, and a code that is not a key has no prerequisites.
     */
    private static final Map<String, List<String>> TEST_RESULT_DEPENDENCY_MAP;
    /**
     * Within this class SPG_MERCHANT, ALFA_BANK_KEY and BANK_MOSCOW_KEY are compared with
     * partnersKey by isSpg, isAlfa and isBankWoscow, and PROTOCOL is compared with the protocol
     * column by isDefaultProtocol.
     */
    public static final String SP_EPP = "EPP";
    public static final String SPG_MERCHANT = "SPG";
    public static final String PORTAL = "PORTAL";
    public static final String RNIP = "RNIP";
    public static final String PROTOCOL = "PROTOCOL";
    public static final String PROTOCOL_DEFAULT = "DEFAULT";
    public static final String PROTOCOL_E_MOSCOW = "RURU";
    public static final String PROTOCOL_BANK_MOSCOW = "BANKMOSCOW";
    public static final String PROTOCOL_ALFA_BANK = "ALFABANK";
    public static final String ALFA_BANK_KEY = "ALFABANK";
    public static final String BANK_MOSCOW_KEY = "BANKMOSCOW";
    public static final String ACQUIRER_ID_PARAMETER = "acquirerId";

    static {
        PROPERTIES_MAP.put("name", "NAME");
        PROPERTIES_MAP.put("shortName", "SHORT_NAME");
        PROPERTIES_MAP.put("legalAddress", "LEGAL_ADDRESS");
        PROPERTIES_MAP.put("postalAddress", "POSTAL_ADDRESS");
        PROPERTIES_MAP.put("inn", "INN");
        PROPERTIES_MAP.put("kpp", "KPP");
        PROPERTIES_MAP.put("ogrn", "OGRN");
        PROPERTIES_MAP.put("bik", "BIK");
        PROPERTIES_MAP.put("contactName", "CONTACT_NAME");
        PROPERTIES_MAP.put("contactPosition", "CONTACT_POSITION");
        PROPERTIES_MAP.put("contactPhone", "CONTACT_PHONE");
        PROPERTIES_MAP.put("contactMail", "CONTACT_MAIL");
        PROPERTIES_MAP.put("weight", "WEIGHT");
        PROPERTIES_MAP.put("active", "ACTIVE");
        PROPERTIES_MAP.put("serviceEndpointUrl", "SERVICE_ENDPOINT_URL");
        PROPERTIES_MAP.put("logoPath", "LOGO_PATH");
    }

    static {
        TEST_RESULT_DEPENDENCY_MAP = new HashMap<>();
        // Prerequisites chain inside each group: "0403" needs "0401" and "0402", "0402" needs
        // "0401", and "06" needs all three, so with these entries "06" can only run after the
        // whole "04xx" group has completed.
        TEST_RESULT_DEPENDENCY_MAP.put("06", Arrays.asList(
                "0401",
                "0402",
                "0403"));
        TEST_RESULT_DEPENDENCY_MAP.put("05", Arrays.asList(
                "0301",
                "0302",
                "0303"));
        TEST_RESULT_DEPENDENCY_MAP.put("0403", Arrays.asList(
                "0401",
                "0402"));
        TEST_RESULT_DEPENDENCY_MAP.put("0402", Arrays.asList(
                "0401"));
        TEST_RESULT_DEPENDENCY_MAP.put("0303", Arrays.asList(
                "0301",
                "0302"));
        TEST_RESULT_DEPENDENCY_MAP.put("0302", Arrays.asList(
                "0301"));
        TEST_RESULT_DEPENDENCY_MAP.put("02", Arrays.asList(
                "01"));
    }

    /**
     * Псевдоним (уникальный ключ).
     */
    private String partnersKey;

    /**
     * SENDER_ID - ID партнера, заданный на IS.
     */
    private String senderId;

    /**
     * Экземпляр класса {@link PartnerTypes}.
     */
    private PartnerTypes partnerTypes;

    /**
     * Экземпляр класса {@link PartnerTestStatuses}.
     */
    private PartnerTestStatuses partnerTestStatuses;

    /**
     * Короткое наименование.
     */
    private String shortName;

    /**
     * Наименование.
     */
    private String name;

    /**
     * Юридический адрес.
     */
    private String legalAddress;

    /**
     * Почтовый адрес.
     */
    private String postalAddress;

    /**
     * ИНН.
     */
    private String inn;

    /**
     * КПП.
     */
    private String kpp;

    /**
     * ОГРН.
     */
    private String ogrn;

    /**
     * БИК.
     */
    private String bik;

    /**
     * Контактное лицо.
     */
    private String contactName;

    /**
     * Должность контактного лица.
     */
    private String contactPosition;

    /**
     * Телефон контактного лица.
     */
    private String contactPhone;

    /**
     * E-mail контактного лица.
     */
    private String contactMail;

    /**
     * Активность.
     */
    private boolean active;

    /**
     * Признак Уточнить комиссию.
     */
    private boolean isClarifyCommission;

    /**
     * Endpoint.
     */
    private String serviceEndpointUrl;

    /**
     * Вес.
     */
    private int weight;

    /**
     * Экземпляр класса {@link PaymentMethods}
     */
    private PaymentMethods paymentMethods;

    /**
     * Дата добавления.
     */
    private Date insertDate;

    /**
     * Путь к логотипу.
     */
    private String logoPath;

    /**
     * Сертификат.
     */
    private String certificate;

    /**
     * Протокол.
     */
    private String protocol;

    /**
     * Экземпляр класса {@link Commissions}.
     */
    private Commissions commissions;

    /**
     * Экземпляр класса {@link PartnerBankSettings}.
     */
    private PartnerBankSettings partnerBankSettings;

    // RATING

    /**
     * Общее количество оценивших.
     */
    private Long ratingCount;

    /**
     * Сумма набранных баллов Rp в системе.
     */
    private BigDecimal ratingTotal;

    /**
     * Дата последней проверки рейтинга.
     */
    private Date ratingDate;
    /**
     * Признак "Не передавать в ИА"
     */
    private Boolean isNotSendToAggr = false;

    /**
     * Общее количество запросов партнера в системе.
     */
    private Long requestQuantityTotal;

    /**
     * Общее количество успешных запросов партнера в системе.
     */
    private Long requestQuantitySuccess;

    /**
     * Общая сумма транзакций по партнеру.
     */
    private BigDecimal payAmountTotal;

    /**
     * Общая сумма комиссий по партнеру.
     */
    private BigDecimal comAmountTotal;

    /**
     * Дата последней транзакции с рейтингом "0".
     */
    private Date lowRateLastDate;

    /**
     * Количество успешных транзакций на стороне "СПГ – мерчанта".
     */
    private Long paymentSuccessTotal;

    /**
     * Количество редиректов на страницу "Оплата на сайте Портала УИС" из "СПГ – мерчанта".
     */
    private Long redirectTotalCount;

    /**
     * Электронная подпись
     */
    private byte[] sign;

    /**
     * Коллекция экземпляров класса {@link PartnerTestResults}.
     */
    private Set<PartnerTestResults> partnerTestResultses = new HashSet<>(0);

    /**
     * Список экземпляров класса {@link Users}.
     */
    private Set<Users> users = new HashSet<>(0);

    /**
     * Список экземпляров класса {@link Ratings}.
     */
    private Set<Ratings> ratingses = new HashSet<>(0);

    /**
     * Код URN.
     */
    private String urn;


    /**
     * No-argument constructor as JPA requires for loading entities; the collections start empty
     * and isNotSendToAggr starts false through the field initializers.
     */
    public Partners() {

    }

    /**
     * Sets only the key, which is all that equals and hashCode use, so such an instance can serve
     * as a lookup or reference by id.
     */
    public Partners(final String partnersKey) {
        this.partnersKey = partnersKey;
    }

    @Id
    @Column(name = "ID", unique = true, nullable = false, length = 144)
    public String getPartnersKey() {
        return partnersKey;
    }

    public void setPartnersKey(final String partnersKey) {
        this.partnersKey = partnersKey;
    }

    @Column(name = "SENDER_ID", length = 36)
    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(final String senderId) {
        this.senderId = senderId;
    }

    /**
     * Required foreign key to the partner type, loaded lazily; the isAcquirer through isIsRu
     * checks dereference it without a null check, so it must be set before they are called.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TYPE", nullable = false)
    public PartnerTypes getPartnerTypes() {
        return this.partnerTypes;
    }

    public void setPartnerTypes(final PartnerTypes partnerTypes) {
        this.partnerTypes = partnerTypes;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "STATUS_CODE")
    public PartnerTestStatuses getPartnerTestStatuses() {
        return this.partnerTestStatuses;
    }

    public void setPartnerTestStatuses(final PartnerTestStatuses partnerTestStatuses) {
        this.partnerTestStatuses = partnerTestStatuses;
    }

    @Column(name = "SHORT_NAME", nullable = false, length = 200)
    public String getShortName() {
        return shortName;
    }

    public void setShortName(final String shortName) {
        this.shortName = shortName;
    }

    @Column(name = "NAME", length = 1020)
    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Column(name = "LEGAL_ADDRESS", length = 1020)
    public String getLegalAddress() {
        return legalAddress;
    }

    public void setLegalAddress(final String legalAddress) {
        this.legalAddress = legalAddress;
    }

    @Column(name = "POSTAL_ADDRESS", length = 1020)
    public String getPostalAddress() {
        return postalAddress;
    }

    public void setPostalAddress(final String postalAddress) {
        this.postalAddress = postalAddress;
    }

    @Column(name = "INN", length = 40)
    public String getInn() {
        return inn;
    }

    public void setInn(final String inn) {
        this.inn = inn;
    }

    @Column(name = "KPP", length = 36)
    public String getKpp() {
        return kpp;
    }

    public void setKpp(final String kpp) {
        this.kpp = kpp;
    }

    @Column(name = "OGRN", length = 52)
    public String getOgrn() {
        return ogrn;
    }

    public void setOgrn(final String ogrn) {
        this.ogrn = ogrn;
    }

    @Column(name = "BIK", length = 36)
    public String getBik() {
        return bik;
    }

    public void setBik(final String bik) {
        this.bik = bik;
    }

    @Column(name = "CONTACT_NAME", length = 1020)
    public String getContactName() {
        return contactName;
    }

    public void setContactName(final String contactName) {
        this.contactName = contactName;
    }

    @Column(name = "CONTACT_POSITION", length = 1020)
    public String getContactPosition() {
        return contactPosition;
    }

    public void setContactPosition(final String contactPosition) {
        this.contactPosition = contactPosition;
    }

    @Column(name = "CONTACT_PHONE", length = 200)
    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(final String contactPhone) {
        this.contactPhone = contactPhone;
    }

    @Column(name = "CONTACT_MAIL", length = 1020)
    public String getContactMail() {
        return contactMail;
    }

    public void setContactMail(final String contactMail) {
        this.contactMail = contactMail;
    }

    /**
     * Stored as a numeric column with one digit, which the provider converts to and from the
     * boolean.
     */
    @Column(name = "ACTIVE", nullable = false, precision = 1, scale = 0)
    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    @Column(name = "IS_CLARIFY_COMMISSION", nullable = true, precision = 1, scale = 0)
    public boolean isClarifyCommission() {
        return isClarifyCommission;
    }

    public void setClarifyCommission(final boolean isClarifyCommission) {
        this.isClarifyCommission = isClarifyCommission;
    }

    @Column(name = "SERVICE_ENDPOINT_URL", length = 2000)
    public String getServiceEndpointUrl() {
        return serviceEndpointUrl;
    }

    public void setServiceEndpointUrl(final String serviceEndpointUrl) {
        this.serviceEndpointUrl = serviceEndpointUrl;
    }

    @Column(name = "WEIGHT", nullable = false, precision = 5, scale = 0)
    public int getWeight() {
        return weight;
    }

    public void setWeight(final int weight) {
        this.weight = weight;
    }

    @Column(name = "INSERT_DATE", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    public Date getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(final Date insertDate) {
        this.insertDate = insertDate;
    }

    @Column(name = "LOGO_PATH", length = 500)
    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(final String logoPath) {
        this.logoPath = logoPath;
    }

    @Column(name = "CERTIFICATE", length = 1024)
    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(final String certificate) {
        this.certificate = certificate;
    }

    /**
     * The foreign key lives in the Commissions row (mappedBy = "partners"), so setting this field
     * alone writes nothing; getCommissionText and evaluateCommission return null while it is null.
     */
    @OneToOne(fetch = FetchType.LAZY, mappedBy = "partners")
    public Commissions getCommissions() {
        return commissions;
    }

    public void setCommissions(final Commissions commissions) {
        this.commissions = commissions;
    }

    @OneToOne(fetch = FetchType.LAZY, mappedBy = "partners")
    public PartnerBankSettings getPartnerBankSettings() {
        return partnerBankSettings;
    }

    public void setPartnerBankSettings(final PartnerBankSettings partnerBankSettings) {
        this.partnerBankSettings = partnerBankSettings;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PAYMENT_METHOD_GUID")
    public PaymentMethods getPaymentMethods() {
        return this.paymentMethods;
    }

    public void setPaymentMethods(final PaymentMethods paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    @Column(name = "PROTOCOL")
    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(final String protocol) {
        this.protocol = protocol;
    }

    @Column(name = "RATING_COUNT", scale = 0)
    public Long getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(final Long ratingCount) {
        this.ratingCount = ratingCount;
    }

    @Column(name = "RATING_TOTAL", precision = 0)
    public BigDecimal getRatingTotal() {
        return ratingTotal;
    }

    public void setRatingTotal(final BigDecimal ratingTotal) {
        this.ratingTotal = ratingTotal;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "RATING_DATE", length = 11)
    public Date getRatingDate() {
        return ratingDate;
    }

    public void setRatingDate(final Date ratingDate) {
        this.ratingDate = ratingDate;
    }

    /**
     * Boxed, so a value loaded from a null column stays null even though new instances start with
     * false.
     */
    @Column(name = "IS_NOT_SEND_TO_AGGR", precision = 1,scale = 0)
    public Boolean getIsNotSendToAggr() {
        return isNotSendToAggr;
    }

    public void setIsNotSendToAggr(Boolean isNotSendToAggr) {
        this.isNotSendToAggr = isNotSendToAggr;
    }

    @Column(name = "REQUEST_QUANTITY_TOTAL", scale = 0)
    public Long getRequestQuantityTotal() {
        return requestQuantityTotal;
    }

    public void setRequestQuantityTotal(final Long requestQuantityTotal) {
        this.requestQuantityTotal = requestQuantityTotal;
    }

    @Column(name = "REQUEST_QUANTITY_SUCCESS", scale = 0)
    public Long getRequestQuantitySuccess() {
        return requestQuantitySuccess;
    }

    public void setRequestQuantitySuccess(final Long requestQuantitySuccess) {
        this.requestQuantitySuccess = requestQuantitySuccess;
    }

    @Column(name = "PAY_AMOUNT_TOTAL", precision = 0)
    public BigDecimal getPayAmountTotal() {
        return payAmountTotal;
    }

    public void setPayAmountTotal(final BigDecimal payAmountTotal) {
        this.payAmountTotal = payAmountTotal;
    }

    @Column(name = "COM_AMOUNT_TOTAL", precision = 0)
    public BigDecimal getComAmountTotal() {
        return comAmountTotal;
    }

    public void setComAmountTotal(final BigDecimal comAmountTotal) {
        this.comAmountTotal = comAmountTotal;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LOW_RATE_LAST_DATE",  length = 11)
    public Date getLowRateLastDate() {
        return lowRateLastDate;
    }

    public void setLowRateLastDate(final Date lowRateLastDate) {
        this.lowRateLastDate = lowRateLastDate;
    }

    @Column(name = "PAYMENT_SUCCESS_TOTAL", scale = 0)
    public Long getPaymentSuccessTotal() {
        return paymentSuccessTotal;
    }

    public void setPaymentSuccessTotal(final Long paymentSuccessTotal) {
        this.paymentSuccessTotal = paymentSuccessTotal;
    }

    @Column(name = "REDIRECT_TOTAL_COUNT", scale = 0)
    public Long getRedirectTotalCount() {
        return redirectTotalCount;
    }

    public void setRedirectTotalCount(final Long redirectTotalCount) {
        this.redirectTotalCount = redirectTotalCount;
    }

    /**
     * The owning side is PartnerTestResults; cascade ALL with orphanRemoval means results added to
     * this set are saved with the partner and results removed from it are deleted.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "partners", cascade = CascadeType.ALL, orphanRemoval = true)
    public Set<PartnerTestResults> getPartnerTestResultses() {
        return partnerTestResultses;
    }

    public void setPartnerTestResultses(final Set<PartnerTestResults> partnerTestResultses) {
        this.partnerTestResultses = partnerTestResultses;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "partners")
    public Set<Users> getUsers() {
        return this.users;
    }

    public void setUsers(final Set<Users> users) {
        this.users = users;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "partners")
    public Set<Ratings> getRatingses() {
        return this.ratingses;
    }

    public void setRatingses(final Set<Ratings> ratingses) {
        this.ratingses = ratingses;
    }


    /**
     * Sets the back-reference before adding, because the owning side writes the foreign key and a
     * result added only to the set would be saved without its partner; a null argument is ignored.
     */
    public void addPartnerTestResults(final PartnerTestResults partnerTestResults) {
        if (partnerTestResults != null) {
            partnerTestResults.setPartners(this);
            partnerTestResultses.add(partnerTestResults);
        }
    }

    /**
     * The electronic signature is held as a binary LOB of up to 65535 bytes.
     */
    @Lob
    @Type(type = "org.hibernate.type.BinaryType")
    @Column(name = "E_SIGN", length = 65535)
    public byte[] getSign() {
        return sign;
    }

    public void setSign(byte[] sign) {
        this.sign = sign;
    }

    @Column(name = "URN", length = 6)
    public String getUrn() {
        return urn;
    }

    public void setUrn(String urn) {
        this.urn = urn;
    }

    /**
     * Identity rests on partnersKey alone, so two instances with the same key are equal whatever
     * their other fields; two instances that both have a null key also count as equal, because
     * EqualsBuilder treats two nulls as equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o){
            return true;
        }
        if (!(o instanceof Partners)){
            return false;
        }

        final Partners partners = (Partners) o;

        return new EqualsBuilder()
            .append(partnersKey, partners.partnersKey)
            .isEquals();
    }

    /**
     * Built from the same single field as equals, keeping the two consistent for sets and maps.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(partnersKey).hashCode();
    }

    /**
     * Compares the protocol column with the PROTOCOL constant; a null protocol yields false.
     */
    @Transient
    public boolean isDefaultProtocol() {
        return PROTOCOL.equals(getProtocol());
    }

    /**
     * Each of the type checks compares the lazily loaded type's code with one fixed literal, here
     * "ACQR"; exactly one of them can be true for a given type code.
     */
    @Transient
    public boolean isAcquirer() {
        return "ACQR".equals(partnerTypes.getCode());
    }

    @Transient
    public boolean isMerchant() {
        return "MRCH".equals(partnerTypes.getCode());
    }

    @Transient
    public boolean isPortal() {
        return "SRPR".equals(partnerTypes.getCode());
    }

    @Transient
    public boolean isBroker() {
        return "PMBR".equals(partnerTypes.getCode());
    }

    @Transient
    public boolean isAggregator() {
        return "AGGR".equals(partnerTypes.getCode());
    }

    @Transient
    public boolean isIsRu() {
        return "ISRU".equals(partnerTypes.getCode());
    }

    /**
     * These key checks compare the literal constants with partnersKey, so a null key simply gives
     * false.
     */
    @Transient
    public boolean isSpg() {
        return SPG_MERCHANT.equals(partnersKey);
    }

    @Transient
    public boolean isAlfa() {
        return ALFA_BANK_KEY.equals(partnersKey);
    }

    @Transient
    public boolean isBankWoscow() {
        return BANK_MOSCOW_KEY.equals(partnersKey);
    }

    /**
     * Builds a display string from the commission type code: "FXPR" gives the percent with " %",
     * "FXAM" gives the fixed amount with " руб.", and "CMMM" joins the parts that are present. For
     * example, percent 1.5, minimum 10 and maximum 100 give "1.5 %, но не менее 10 руб. и не более
     * 100 руб.", and only a maximum of 100 gives "не более 100 руб.". A "CMMM" commission with no
     * parts gives an empty string, and an unknown type code gives null. The commission type must
     * be set, since its code is read without a check.
     */
    @Transient
    public String getCommissionText() {
        Commissions commission = commissions;
        if (commission == null) {
            return null;
        }
        String commTypeCode = commission.getCommissionTypes().getCode();
        if ("FXPR".equals(commTypeCode)) {
            return commission.getPercent() + " %";
        } else if ("FXAM".equals(commTypeCode)) {
            return commission.getAmount() + " руб.";
        } else if ("CMMM".equals(commTypeCode)) {
            StringBuffer commissionText = new StringBuffer();
            BigDecimal percent = commission.getPercent();
            BigDecimal minAmount = commission.getMinAmount();
            BigDecimal maxAmount = commission.getMaxAmount();
            if (percent != null) {
                commissionText.append(percent).append(" %");
            }
            if (minAmount != null) {
                if (percent != null) {
                    commissionText.append(", но ");
                }
                commissionText.append("не менее ").append(minAmount).append(" руб.");
            }
            // The joiner depends on what came before: " и " after a minimum, ", но " after only a
            // percent, and nothing when the maximum stands alone.
            if (maxAmount != null) {
                if (minAmount != null) {
                    commissionText.append(" и ");
                } else if (percent != null) {
                    commissionText.append(", но ");
                }
                commissionText.append("не более ").append(maxAmount).append(" руб.");
            }
            return commissionText.toString();
        }
        return null;
    }

    /**
     * Returns the commission for amount; the amount must not be null or Assert throws
     * IllegalArgumentException. For "FXPR" the percent times the amount is divided by 100 twice,
     * each time to scale 5 with HALF_UP: percent 2 on amount 50000 gives 100000, then 1000.00000,
     * then 10.00000. "FXAM" returns the fixed amount regardless of the amount.
     */
    @Transient
    public BigDecimal evaluateCommission(Long amount) {
        Assert.notNull(amount, "Amount must be not null");
        Commissions commission = commissions;
        if (commission == null) {
            return null;
        }
        String commTypeCode = commission.getCommissionTypes().getCode();
        if ("FXPR".equals(commTypeCode)) {
            return commission.getPercent()
                    .multiply(new BigDecimal(amount))
                    .divide(new BigDecimal(100),5, RoundingMode.HALF_UP)
                    .divide(new BigDecimal(100),5, RoundingMode.HALF_UP);
        } else if ("FXAM".equals(commTypeCode)) {
            return commission.getAmount();
        } else if ("CMMM".equals(commTypeCode)) {
            // For "CMMM" the percentage amount is clamped from below by the minimum and from above
            // by the maximum. With percent 1, amount 50000, minimum 10 and maximum 100, the
            // percentage gives 5.00000; that is below 10, so 10 is kept, and 10 does not exceed
            // 100, so the result is 10.
            BigDecimal percent = commission.getPercent();
            BigDecimal commissionAmount = commission.getMinAmount();
            BigDecimal maxAmount = commission.getMaxAmount();
            if (percent != null) {
                BigDecimal percentAmount = commission.getPercent()
                        .multiply(new BigDecimal(amount))
                        .divide(new BigDecimal(100), 5, RoundingMode.HALF_UP)
                        .divide(new BigDecimal(100), 5, RoundingMode.HALF_UP)
                        ;
                // compareTo yields -1, 0 or 1 for BigDecimal, so == 1 means strictly greater; the
                // percentage amount replaces the minimum only when it is larger or when no minimum
                // is set.
                if (commissionAmount == null || percentAmount.compareTo(commissionAmount) == 1) {
                    commissionAmount = percentAmount;
                }
                if (maxAmount != null && maxAmount.compareTo(commissionAmount) == -1) {
                    commissionAmount = maxAmount;
                }
                return commissionAmount;
            } else if (commissionAmount != null) {
                return commissionAmount;
            } else if (maxAmount != null) {
                return maxAmount;
            }
        }
        return null;
    }

    /**
     * Returns the shared static map itself, not a copy.
     */
    @Transient
    @Override
    public Map<String, String> getLoggingPropertiesMap() {
        return PROPERTIES_MAP;
    }

    @Transient
    @Override
    public String getEntityName() {
        return "PARTNERS";
    }

    /**
     * Counts results whose status code is "COMPLETED"; getFailedTests counts "ERROR" in the same
     * way, so results with any other status are in neither count. Every result must have a status,
     * since its code is read without a check.
     */
    @Transient
    public int getSuccessTests() {
        int result = 0;
        for (PartnerTestResults partnerTestResults : partnerTestResultses) {
            if ("COMPLETED".equals(partnerTestResults.getTestResultStatuses().getCode())) {
                result++;
            }
        }
        return result;
    }

    @Transient
    public int getFailedTests() {
        int result = 0;
        for (PartnerTestResults partnerTestResults : partnerTestResultses) {
            if ("ERROR".equals(partnerTestResults.getTestResultStatuses().getCode())) {
                result++;
            }
        }
        return result;
    }

    /**
     * Resets the result for phaseCode, then the result of each child phase listed on that phase's
     * TestPhases; children without a result in this partner's set are skipped. A result for
     * phaseCode must exist, because the lookup's return value is used without a null check.
     */
    public void resetStatus(String phaseCode) {
        PartnerTestResults ptr = findByPhaseCode(phaseCode);
        ptr.resetStatus();
        for (TestPhases testPhases : ptr.getTestPhases().getTestPhaseses()) {
            PartnerTestResults childPtr = findByPhaseCode(testPhases.getCode());
            if (childPtr != null) {
                childPtr.resetStatus();
            }
        }
    }

    /**
     * Linear scan that returns the first result whose phase code matches, or null when none does;
     * phaseCode must be non-null because equals is called on it.
     */
    public PartnerTestResults findByPhaseCode(String phaseCode) {
        for (PartnerTestResults partnerTestResults : partnerTestResultses) {
            if (phaseCode.equals(partnerTestResults.getTestPhases().getCode())) {
                return partnerTestResults;
            }
        }

        return null;
    }

    /**
     * A missing dependency result does not block the run; only a dependency result that exists and
     * is not completed returns false. For example, "0403" is refused while a "0402" result exists
     * and is still incomplete, and "01" is always allowed because it has no entry in the table.
     */
    @Transient
    public boolean isRunAllowed(String phaseCode) {
        final List<String> dependencyCodes = TEST_RESULT_DEPENDENCY_MAP.get(phaseCode);
        if (CollectionUtils.isEmpty(dependencyCodes)) {
            return true;
        }

        for (String dependencyCode: dependencyCodes) {
            PartnerTestResults results = findByPhaseCode(dependencyCode);
            if (results != null && !results.isCompleted()) {
                return false;
            }
        }

        return true;
    }

    /**
     * "05" reads the resource id from the "0303" result and "06" from the "0403" result; that
     * result must exist, and any other code gives null.
     */
    @Transient
    public String getResourceIdForCheckTests(final String testCode) {
        if ("05".equals(testCode)) {
            return findByPhaseCode("0303").getResourceId();
        }
        if ("06".equals(testCode)) {
            return findByPhaseCode("0403").getResourceId();
        }
        return null;
    }

    /**
     * A partner counts as a testing partner when at least one user is linked to it; this touches
     * the lazy users collection.
     */
    @Transient
    public boolean isTestingPartner() {
        return !users.isEmpty();
    }

    /**
     * For "03" and "04" returns a fixed-size list of the three child lookups in order, where an
     * entry is null when that child result is absent; any other code gets a new empty mutable
     * list.
     */
    @Transient
    public List<PartnerTestResults> getChildList(String parentPhase) {
        if ("03".equals(parentPhase)) {
            return Arrays.asList(new PartnerTestResults[]{findByPhaseCode("0301"), findByPhaseCode("0302"), findByPhaseCode("0303")});
        }
        if ("04".equals(parentPhase)) {
            return Arrays.asList(new PartnerTestResults[]{findByPhaseCode("0401"), findByPhaseCode("0402"), findByPhaseCode("0403")});
        }
        return new ArrayList<>();
    }

    /**
     * Rp is the average user score ratingTotal / ratingCount, capped at 5, and 0 when either value
     * is null or zero. For example, a total of 45 over 10 ratings gives 4.5, and a total of 30
     * over 5 ratings gives 6, which is capped to 5.
     */
    @Transient
    public double getRatingRp() {
        if (this.ratingTotal == null || this.ratingCount == null ||
                this.ratingTotal.doubleValue() == 0 || this.ratingCount.doubleValue() == 0) {
            return 0;
        } else {
            double rating = this.ratingTotal.doubleValue() / this.ratingCount;
            return rating > 5 ? 5 : rating;
        }
    }

    /**
     * Blends Rp and Rc as Rp - (Rp - Rc) / (n + 1)^(n * 0.02 / Rp), with n the rating count, 0
     * when null, and Rp replaced by 1 in the exponent when it is 0. With n = 0 the divisor is 1
     * and the result is exactly Rc. With n = 100 and Rp = 4.5 the exponent is about 0.444 and the
     * divisor 101^0.444 about 7.8, so the result is about 4.5 - (4.5 - Rc) / 7.8, moving toward Rp
     * as ratings accumulate.
     */
    @Transient
    public double getRating() {
        return this.getRatingRp() -
                (this.getRatingRp() - this.getRatingRc())
                        /
                Math.pow(
                        (this.ratingCount == null ? 0 : this.ratingCount) + 1,
                        ((this.ratingCount == null ? 0 : this.ratingCount) * 0.02 / (this.getRatingRp() == 0 ? 1 : this.getRatingRp()))
                );
    }

    /**
     * new BigDecimal(double) keeps the exact binary expansion of the double, and HALF_UP rounding
     * to two decimals then gives the display value.
     */
    @Transient
    public BigDecimal getRatingAsBigDecimal(){
        BigDecimal rating = new BigDecimal(this.getRating());
        return rating.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Each counter method here starts a null counter at zero before adding, so the first call on a
     * fresh partner yields 1 or the given amount; a null argument to the BigDecimal adders is not
     * handled.
     */
    @Transient
    public void increaseRating() {
        if (this.ratingCount == null) {
            this.ratingCount = new Long("0");
        }
        this.ratingCount++;
    }

    @Transient
    public void addRating(BigDecimal rate) {
        if (this.ratingTotal == null) {
            this.ratingTotal = new BigDecimal("0");
        }
        this.ratingTotal = this.ratingTotal.add(rate);
    }

    @Transient
    public void increaseRequestQuantityTotal() {
        if (this.requestQuantityTotal == null) {
            this.requestQuantityTotal = new Long("0");
        }
        this.requestQuantityTotal++;
    }

    @Transient
    public void increaseRequestQuantitySuccess() {
        if (this.requestQuantitySuccess == null) {
            this.requestQuantitySuccess = new Long("0");
        }
        this.requestQuantitySuccess++;
    }

    @Transient
    public void increasePaymentSuccessTotal() {
        if (this.paymentSuccessTotal == null) {
            this.paymentSuccessTotal = new Long("0");
        }
        this.paymentSuccessTotal++;
    }

    @Transient
    public void increaseRedirectTotalCount() {
        if (this.redirectTotalCount == null) {
            this.redirectTotalCount = new Long("0");
        }
        this.redirectTotalCount++;
    }

    @Transient
    public void increasePayAmountTotal(BigDecimal amount) {
        if (this.payAmountTotal == null) {
            this.payAmountTotal = new BigDecimal("0");
        }
        this.payAmountTotal = this.payAmountTotal.add(amount);
    }

    @Transient
    public void increaseComAmountTotal(BigDecimal amount) {
        if (this.comAmountTotal == null) {
            this.comAmountTotal = new BigDecimal("0");
        }
        this.comAmountTotal = this.comAmountTotal.add(amount);
    }

    /**
     * Возвращает KER (значение коэффициента Успешность запросов)
     * @return Значение метрики
     */
    @Transient
    public double getRatingKer() {
        // Share of successful requests; a null success count counts as 0 and a null total as 1, so
        // a partner with 8 successful requests out of 10 scores 0.8.
        return (requestQuantitySuccess == null ? 0 : requestQuantitySuccess) / (double) (requestQuantityTotal == null ? 1 : requestQuantityTotal);
    }

    /**
     * Возвращает KCOM (значение коэффициента Комиссионное вознаграждение)
     * @return Значение метрики
     */
    @Transient
    public double getRatingKcom() {
        // The commission share is computed to three decimals and multiplied by 100 to give a
        // percent; a null or zero payment total is replaced by 1. Each full percent band lowers
        // the score by 0.01 from 0.1 for [0, 1) down to 0.01 for [9, 10); a percent of 10 or more,
        // or a negative one, gives 0. For example, commissions of 25 on payments of 1000 give
        // 0.025, that is 2.5 %, which scores 0.08.
        double percentComm =
                ((comAmountTotal == null ? new BigDecimal(0) : comAmountTotal)
                        .divide((payAmountTotal != null && payAmountTotal.compareTo(new BigDecimal(0)) != 0 ? payAmountTotal : new BigDecimal(1)), 3, RoundingMode.HALF_UP))
                        .multiply(new BigDecimal(100)).doubleValue();
        if (percentComm >= 0 && percentComm < 1) {
            return 0.1;
        }
        if (percentComm >= 1 && percentComm < 2) {
            return 0.09;
        }
        if (percentComm >= 2 && percentComm < 3) {
            return 0.08;
        }
        if (percentComm >= 3 && percentComm < 4) {
            return 0.07;
        }
        if (percentComm >= 4 && percentComm < 5) {
            return 0.06;
        }
        if (percentComm >= 5 && percentComm < 6) {
            return 0.05;
        }
        if (percentComm >= 6 && percentComm < 7) {
            return 0.04;
        }
        if (percentComm >= 7 && percentComm < 8) {
            return 0.03;
        }
        if (percentComm >= 8 && percentComm < 9) {
            return 0.02;
        }
        if (percentComm >= 9 && percentComm < 10) {
            return 0.01;
        }
        return 0;
    }

    /**
     * Возвращает RCP (значение коэффициента Продолжительность работы на портале)
     * @return Значение метрики
     */
    @Transient
    public double getRatingRcp() {
        // Scores the partner's age from insertDate: 0 within the first year, 0.5 between one and
        // three years, and 1 after three years. insertDate must be set, as DateUtils rejects a
        // null date.
        Date currentDate = new Date();
        Date insertDatePlus1Year = DateUtils.addYears(insertDate, 1);
        if (insertDatePlus1Year.before(currentDate)) {
            Date insertDatePlus3Year = DateUtils.addYears(insertDate, 3);
            if (insertDatePlus3Year.before(currentDate)) {
                return 1;
            }
            return 0.5;
        }
        return 0;
    }

    /**
     * Возвращает RCAC (значение коэффициента Получение высокой оценки)
     * @return Значение метрики
     */
    @Transient
    public double getRatingRcach() {
        // Scores 1 only when the success share is exactly 1 and either no low rating was ever
        // recorded or the last one is at least three months old; in every other case it scores 0.
        if (getRatingKer() == 1) {
            if (lowRateLastDate == null) {
                return 1;
            }
            Date lowRateLastDatePlus3monthes = DateUtils.addMonths(lowRateLastDate, 3);
            if (lowRateLastDatePlus3monthes.after(new Date())) {
                return 0;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Возвращает KOPL (значение коэффициента Завершение оплаты на сайте)
     * @return Значение метрики
     */
    @Transient
    public double getRatingKopl() {
        // Share of redirects that ended in a successful payment; a null success count counts as 0
        // and a null redirect count as 1, so 5 payments out of 10 redirects give 0.5.
        return (paymentSuccessTotal == null ? 0 : paymentSuccessTotal) / (double) (redirectTotalCount == null ? 1 : redirectTotalCount);
    }

    /**
     * Возвращает Rc (Рейтинг критериев)
     * @return Значение метрики
     */
    @Transient
    public double getRatingRc() {
        // Weights the request success share by 0.3 and each of the other four metrics by 0.1. For
        // example, Ker 0.8, Kcom 0.08, Rcp 0.5, Rcach 0 and Kopl 0.5 give 0.24 + 0.108 = 0.348.
        return 0.3 * getRatingKer() + 0.1 * (getRatingKcom() + getRatingRcp() + getRatingRcach() + getRatingKopl());
    }

}
