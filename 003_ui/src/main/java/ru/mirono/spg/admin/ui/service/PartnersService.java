/*
 * Connects the admin partner screens to the database: it converts between UiPartner form objects
 * and Partners entities with Dozer and resolves partner type and payment method by ID through
 * their DAOs. create and save share saveLogo and saveCert, which throw RequestMethodException on
 * failure so the transaction rolls back. getPartnerById and save pass the insert date back and
 * forth as a string in the same format.
 */
package ru.mirono.spg.admin.ui.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FilenameUtils;
import org.dozer.Mapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.servlet.ModelAndView;

import ru.mirono.spg.admin.ui.exception.RequestMethodException;
import ru.mirono.spg.admin.ui.service.exception.PartnerAlreadyExistException;
import ru.mirono.spg.user.service.exception.PartnerNotFoundException;
import ru.mirono.spg.user.util.ClusterFileUploader;
import ru.mirono.spg.admin.ui.util.PagedListHolder;
import ru.mirono.spg.admin.ui.web.controller.partners.model.UiPartner;
import ru.mirono.spg.admin.ui.web.controller.partners.model.UiPartnerSearchCriteria;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.dao.PartnerTypesDao;
import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.dao.PaymentMethodsDao;
import ru.mirono.spg.dbaccess.datatypes.PartnerSearchCriteria;
import ru.mirono.spg.dbaccess.model.PartnerTypes;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.PaymentMethods;
import ru.mirono.spg.dbaccess.model.SearchResult;
import ru.mirono.spg.dbaccess.model.SystemProperties;

@Component
public class PartnersService {

    private static final Logger log = LoggerFactory.getLogger(PartnersService.class);

    /**
     * Used both to render insertDateString in getPartnerById and to parse it back in save, so the
     * two stay symmetric.
     */
    private static final String DATE_FORMAT = "dd.MM.yyyy";

    private static final String FAILED_TO_LOAD_FILE_MSG_KEY = "spg.page.editPartner.failed.to.load.file";

    @Autowired
    private ClusterFileUploader clusterFileUploader;

    @Autowired
    private PartnersDao partnersDao;

    @Autowired
    private PartnerTypesDao partnerTypesDao;

    @Autowired
    private PaymentMethodsDao paymentMethodsDao;

    @Autowired
    private SystemPropertiesService systemPropertiesService;

    @Autowired
    private Mapper mapper;

    /**
     * Updates an existing partner; the checked PartnerNotFoundException and the unchecked upload
     * errors both roll the transaction back, because rollbackFor covers every Exception.
     */
    @Transactional(rollbackFor = Exception.class)
    public UiPartner save(UiPartner partner, HttpServletRequest request) throws PartnerNotFoundException {
        Partners db = partnersDao.getById(partner.getId());
        if (db == null) {
            throw new PartnerNotFoundException("ID = " + partner.getId());
        }

        PartnerTypes partnerType = partnerTypesDao.getById(partner.getType());
        // A null payment method ID keeps the partner's current payment method rather than clearing
        // it.
        if (partner.getPaymentMethod() != null) {
            PaymentMethods paymentMethod = paymentMethodsDao.getById(partner.getPaymentMethod());
            db.setPaymentMethods(paymentMethod);
        }

        db.setSenderId(partner.getSenderId());
        db.setPartnerTypes(partnerType);
        mapper.map(partner, db);
        // The logo is handled before the certificate; either may throw RequestMethodException and
        // stop the update before the DAO call.
        saveLogo(partner, db, request);
        saveCert(partner, db);

        // When silentParse returns null, for example for an empty or malformed string, the stored
        // insert date is kept; otherwise the edited value replaces it.
        db.setInsertDate(
                DateUtils.silentParse(partner.getInsertDateString(), DATE_FORMAT) == null
                        ? db.getInsertDate() : DateUtils.silentParse(partner.getInsertDateString(), DATE_FORMAT));

        db = partnersDao.update(db);
        return mapper.map(db, UiPartner.class);
    }

    /**
     * A read failure is logged and thrown, so the partner is not saved without its new signature.
     */
    private void saveCert(UiPartner partner, Partners db) {
        try {
            // A null or empty upload leaves the stored signature untouched, so saving again
            // without a new file keeps the old one.
            if (partner.getCert() != null && !partner.getCert().isEmpty()) {
                db.setSign(partner.getCert().getBytes());
            }
        } catch (Exception e) {
            log.warn("Could not save certificate", e);
            throw new RequestMethodException(new ModelAndView("editPartner"),
                    FAILED_TO_LOAD_FILE_MSG_KEY);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public UiPartner create(UiPartner partner, HttpServletRequest request) throws PartnerAlreadyExistException {
        // The partner ID comes from the form, so an existing ID is refused instead of being
        // overwritten.
        if (partnersDao.getById(partner.getId()) != null) {
            throw new PartnerAlreadyExistException("ID = " + partner.getId());
        }

        PartnerTypes partnerType = partnerTypesDao.getById(partner.getType());
        Partners db = mapper.map(partner, Partners.class);

        if (partner.getPaymentMethod() != null) {
            PaymentMethods paymentMethod = paymentMethodsDao.getById(partner.getPaymentMethod());
            db.setPaymentMethods(paymentMethod);
        }

        db.setPartnerTypes(partnerType);

        // Set after mapping, so the creation time replaces any insert date the mapper copied.
        db.setInsertDate(new Date());

        // A new partner gets one less than the current minimum weight; a minimum of 3 gives 2, so
        // the newcomer holds the smallest weight.
        db.setWeight(partnersDao.getMinWeight().intValue() - 1);

        saveLogo(partner, db, request);
        saveCert(partner, db);

        // The protocol is not taken from the form; every new partner starts with the default.
        db.setProtocol(Partners.PROTOCOL_DEFAULT);

        partnersDao.save(db);
        return mapper.map(db, UiPartner.class);
    }

    @Transactional(rollbackFor = Exception.class)
    public PagedListHolder<UiPartner> searchPartners(UiPartnerSearchCriteria partnerSearchCriteria) {
        SearchResult searchResult = partnersDao.search(mapper.map(partnerSearchCriteria, PartnerSearchCriteria.class), partnerSearchCriteria.getPage(),
                partnerSearchCriteria.getPageSize(), partnerSearchCriteria.getSort(), partnerSearchCriteria.getSortOrder());

        List result = new ArrayList();
        for (Partners partner : (List<Partners>) searchResult.getResult()) {
            result.add(mapper.map(partner, UiPartner.class));
        }

        // The DAO's Long total is narrowed with intValue for the holder.
        return new PagedListHolder<UiPartner>(result, searchResult.getPage(), searchResult.getPageSize(), searchResult.getPageCount(),
                searchResult.getTotalElements().intValue(), searchResult.getSort(), searchResult.getSortOrder());
    }

    @Transactional(rollbackFor = Exception.class)
    public UiPartner getPartnerById(String id) throws PartnerNotFoundException {
        Partners db = partnersDao.getById(id);
        if (db == null) {
            throw new PartnerNotFoundException("ID = " + id);
        }

        UiPartner uiPartner = mapper.map(db, UiPartner.class);
        // Fills the string the edit form shows and save later parses back; isCert only reports
        // whether a signature is stored, not its bytes.
        uiPartner.setInsertDateString(DateUtils.format(db.getInsertDate(), DATE_FORMAT));
        uiPartner.setIsCert(db.getSign() != null);
        return uiPartner;
    }

    private void saveLogo(UiPartner partner, Partners dbPartner, HttpServletRequest request) {
        // An empty logo upload means the current logo is kept: nothing is written and logoPath
        // stays unchanged.
        if (partner.getLogo().isEmpty()) {
            return;
        }

        String dirPrefix = systemPropertiesService.getByCode(SystemProperties.ACQUIRER_LOGOS_DIRECTORY_PREFIX_CODE).getValue();
        String urlPrefix = systemPropertiesService.getByCode(SystemProperties.ACQUIRER_LOGOS_URL_PREFIX_CODE).getValue();
        // Only the URL prefix gets a trailing slash, so /logos becomes /logos/; dirPrefix is
        // concatenated as stored.
        if (!urlPrefix.endsWith("/")) {
            urlPrefix += "/";
        }

        // The file is named after the partner ID with the uploaded extension: ID P1 and logo.png
        // give P1.png, and a file without an extension gives P1 with a trailing dot.
        String fileName = partner.getId() + "."
                + FilenameUtils.getExtension(partner.getLogo().getOriginalFilename());

        // getName drops any directory part, so an ID such as a/b yields b.png; the mismatch
        // rejects the file and keeps the write inside dirPrefix.
        if (!fileName.equals(FilenameUtils.getName(fileName))) {
            throw new RequestMethodException(new ModelAndView("editPartner"),
                    FAILED_TO_LOAD_FILE_MSG_KEY);
        }

        boolean result = clusterFileUploader.uploadFile(dirPrefix + fileName, partner.getLogo(), request);

        if (!result) {
            throw new RequestMethodException(new ModelAndView("editPartner"),
                    FAILED_TO_LOAD_FILE_MSG_KEY);
        }

        // The stored path is the public URL, not the file system path, and it is set only after a
        // successful upload.
        dbPartner.setLogoPath(urlPrefix + fileName);
    }
}
