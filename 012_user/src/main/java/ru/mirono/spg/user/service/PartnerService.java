/*
 * Partner operations over PartnersDao. They read the platform's own endpoint, update a partner's
 * service endpoint, list the partners targeted for testing and fetch a partner by id. Lookups by
 * id throw PartnerNotFoundException when nothing is stored. getTestingPartner also requires test
 * results and detaches the entity before returning it.
 */
package ru.mirono.spg.user.service;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.user.service.exception.NoTestsResultsException;
import ru.mirono.spg.user.service.exception.PartnerNotFoundException;
import ru.mirono.spg.user.util.ControllerUtils;

@Component
public class PartnerService {

    @Resource
    private PartnersDao partnersDao;

    /**
     * Reads the endpoint stored on the partner row with the fixed id Partners.SPG_MERCHANT.
     */
    public String getSpgAddress() {
        Partners partners = partnersDao.getById(Partners.SPG_MERCHANT);

        return partners.getServiceEndpointUrl();
    }

    public void updateServiceEndpoint(String partnerId, String endpoint) {
        Partners partners = partnersDao.getById(partnerId);
        partners.setServiceEndpointUrl(endpoint);
        partnersDao.update(partners);

        // The stored partner is updated first; then the partner object returned by ControllerUtils
        // gets the same URL so it matches the database without reloading.
        ControllerUtils.getPartner().setServiceEndpointUrl(endpoint);
    }

    public List<Partners> findTargetTestingPartners() {
        return partnersDao.findTargetTestingPartners();
    }

    public Partners getById(String id) throws PartnerNotFoundException {

        Partners partners = partnersDao.getById(id);

        if (partners == null) {
            throw new PartnerNotFoundException("Partner not found");
        }

        return partners;
    }

    public Partners getTestingPartner(String id) throws PartnerNotFoundException, NoTestsResultsException {

        // Delegating to getById keeps the not-found check in one place.
        Partners partners = getById(id);

        // A partner with an empty result collection cannot be used for testing, so it is rejected
        // before the entity is detached.
        if (partners.getPartnerTestResultses().isEmpty()) {
            throw new NoTestsResultsException("Result must present");
        }

        // detach the partner from the session before returning it
        partnersDao.evict(partners);

        return partners;
    }
}
