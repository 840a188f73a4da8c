/*
 * Works out the lowest and highest commission that a payment method's acquiring partners would
 * charge for one amount, for the client of a given transaction. The client's protocol settings are
 * looked up once, by a key derived from the transaction. Partners that need client settings which
 * are absent or blank are left out of the range.
 */
package ru.mirono.spg.ui.util;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import ru.mirono.spg.dbaccess.dao.ExternalProtocolSettingsDao;
import ru.mirono.spg.dbaccess.datatypes.MinMaxBean;
import ru.mirono.spg.dbaccess.model.ExternalProtocolSettings;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.PaymentMethods;
import ru.mirono.spg.dbaccess.model.Transactions;
import ru.mirono.spg.ws.security.util.EncryptionUtils;

@Component
public class CommissionUtils {
    @Autowired
    private ExternalProtocolSettingsDao externalProtocolSettingsDao;

    @Transactional(readOnly = true)
    public MinMaxBean getMinMax(Transactions tx, PaymentMethods paymentMethods, long amount) {
        // getById receives the encrypted value, not the raw one; settings may be null when no row
        // matches, and the checks below cover that case.
        final String md5 = EncryptionUtils.encryptString(tx.getClientPreMd5Value());
        final ExternalProtocolSettings settings = externalProtocolSettingsDao.getById(md5);
        // The set drops equal commissions; this does not change the minimum or maximum.
        Set<BigDecimal> commissions = new HashSet<BigDecimal>();

        for (Partners partner : paymentMethods.getPartners()) {
            if (partner.isActive() && partner.isAcquirer()) {
                BigDecimal partnerCommission = partner.evaluateCommission(amount);
                // A partner with a null commission for this amount is left out entirely.
                if (partnerCommission==null){
                    continue;
                }
                // partners that require client-specific settings are skipped when those settings are missing
                if (partner.isBankWoscow() && (settings==null || StringUtils.isBlank(settings.getBmClientId()))) {
                    continue;
                }else if(partner.isAlfa() && (settings==null || StringUtils.isBlank(settings.getAlfaBankLogin()))){
                    continue;
                }

                commissions.add(partnerCommission);
            }
        }
        // Returns null, not an empty range, when no partner qualifies, so callers must check for
        // null.
        if (commissions.isEmpty()) {
            return null;
        } else {
            // For example, commissions 10, 25 and 10 leave the set {10, 25}, giving min 10 and max
            // 25.
            return new MinMaxBean(Collections.min(commissions), Collections.max(commissions));
        }
    }
}
