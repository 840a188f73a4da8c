/*
 * Registers an acquirer user for an existing partner and prepares that partner's test plan.
 * Everything happens in one new transaction. It looks up the partner by login and BIK, then saves
 * a new active user with the ACQUIRER role and an encoded password. Finally it sets the partner's
 * test status to NOT_STARTED, attaches one not-started result record per test phase, and updates
 * the partner.
 */
package ru.mirono.spg.user.service.registration;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.dao.RolesDao;
import ru.mirono.spg.dbaccess.dao.UsersDao;
import ru.mirono.spg.dbaccess.dao.testphases.TestPhasesDao;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.Roles;
import ru.mirono.spg.dbaccess.model.Users;
import ru.mirono.spg.dbaccess.model.phases.PartnerTestResults;
import ru.mirono.spg.dbaccess.model.phases.PartnerTestStatuses;
import ru.mirono.spg.dbaccess.model.phases.TestPhases;
import ru.mirono.spg.dbaccess.model.phases.TestResultStatuses;
import ru.mirono.spg.user.model.ui.registration.RegistrationForm;

@Component
public class RegistrationService {

    @Resource
    private UsersDao usersDao;

    @Resource
    private PartnersDao partnersDao;

    @Resource
    private RolesDao rolesDao;

    @Resource
    private TestPhasesDao testPhasesDao;

    @Resource(name = "passwordEncoder")
    private PasswordEncoder passwordEncoder;

    /**
     * REQUIRES_NEW suspends any transaction the caller has open. With rollbackFor Exception, any
     * exception undoes both the user save and the partner update.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public void register(RegistrationForm registrationForm) {
        //PARTNERS
        String bik = registrationForm.getBik();
        String login = registrationForm.getLogin();
        // The login is used as the sender id in this lookup. If the lookup returns null, the first
        // use of partners below throws and the transaction rolls back.
        Partners partners = partnersDao.getBySenderIdAndBik(login, bik);

        //USER
        Users user = new Users();
        user.setGuid(UUID.randomUUID().toString());
        Roles roles = rolesDao.getById(ru.mirono.spg.user.security.Roles.ACQUIRER.name());
        user.setRoles(roles);
        user.setLogin(login);
        // The password is encoded with a null salt.
        String password = passwordEncoder.encodePassword(registrationForm.getPassword(), null);
        user.setPassword(password);
        // Both first and last name take the partner's short name.
        user.setFirstName(partners.getShortName());
        user.setLastName(partners.getShortName());
        user.setActive(true);
        user.setInsertDate(new Date());
        user.setPartners(partners);
        usersDao.save(user);

        partners.setPartnerTestStatuses(new PartnerTestStatuses("NOT_STARTED"));
        // Every phase returned gets its own result record with a random guid. For example, three
        // phases give three new records added to the partner, and the partner update below saves
        // them.
        List<TestPhases> testPhasesList = testPhasesDao.getAll();
        for (TestPhases testPhases : testPhasesList) {
            PartnerTestResults partnerTestResults = new PartnerTestResults();
            partnerTestResults.setGuid(UUID.randomUUID().toString());
            partnerTestResults.setTestPhases(testPhases);
            partnerTestResults.setTestResultStatuses(new TestResultStatuses("NOT_STARTED"));
            partners.addPartnerTestResults(partnerTestResults);
        }
        partnersDao.update(partners);
    }
}
