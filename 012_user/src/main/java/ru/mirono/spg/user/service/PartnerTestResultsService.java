/*
 * Operations on a partner's test results, keyed by the result guid. Cancelling resets the owning
 * partner's status for the result's test phase and saves the partner. Running checks that the
 * result exists, that the partner allows a run for that phase and that the partner has a service
 * endpoint, then hands the guid and phase code to PhasesContext. Each check throws its own checked
 * exception, so callers can tell the failures apart.
 */
package ru.mirono.spg.user.service;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import ru.mirono.spg.dbaccess.dao.PartnerTestResultsDao;
import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.phases.PartnerTestResults;
import ru.mirono.spg.user.service.exception.PartnerIsNotReadyToTestException;
import ru.mirono.spg.user.service.exception.PartnerTestResultNotFoundException;
import ru.mirono.spg.user.service.exception.RunIsNotAllowedException;
import ru.mirono.spg.user.service.exception.TestRunException;
import ru.mirono.spg.user.service.phases.PhasesContext;

@Component
public class PartnerTestResultsService {

    @Resource
    private PartnerTestResultsDao partnerTestResultsDao;

    @Resource
    private PartnersDao partnersDao;

    @Resource
    private PhasesContext phasesContext;

    /**
     * No existence check here, unlike the other methods, so callers receive whatever the DAO
     * returns for an unknown guid.
     */
    public PartnerTestResults getByGuid(String guid) {
        return partnerTestResultsDao.getById(guid);
    }

    public void cancelResult(String guid) throws PartnerTestResultNotFoundException {
        PartnerTestResults partnerTestResults = partnerTestResultsDao.getById(guid);

        if (partnerTestResults == null) {
            throw new PartnerTestResultNotFoundException("Test result not found");
        }

        Partners partners = partnerTestResults.getPartners();
        // The reset is scoped to the phase code of this result, and the change is persisted
        // through the partner rather than the result record.
        partners.resetStatus(partnerTestResults.getTestPhases().getCode());

        partnersDao.update(partners);
    }

    /**
     * The checks run in a fixed order: existence, then run permission, then endpoint. A missing
     * result therefore never reaches the partner checks, and PhasesContext is called only when all
     * three pass.
     */
    public void runTest(String guid) throws PartnerTestResultNotFoundException, RunIsNotAllowedException, PartnerIsNotReadyToTestException, TestRunException {
        PartnerTestResults partnerTestResults = partnerTestResultsDao.getById(guid);

        if (partnerTestResults == null) {
            throw new PartnerTestResultNotFoundException("Test result not found");
        }

        Partners partners = partnerTestResults.getPartners();
        if (!partners.isRunAllowed(partnerTestResults.getTestPhases().getCode())) {
            throw new RunIsNotAllowedException("Run is not allowed");
        }

        // StringUtils.isEmpty treats both null and "" as missing; a URL that is only whitespace
        // passes this check.
        if (StringUtils.isEmpty(partners.getServiceEndpointUrl())) {
            throw new PartnerIsNotReadyToTestException("test.testResults.no.service.endpoint");
        }

        phasesContext.run(guid, partnerTestResults.getTestPhases().getCode());
    }
}
