/*
 * Lists, edits, toggles and reorders payment methods through the payment methods DAO, with each
 * public method in its own Spring transaction. Upgrade and downgrade pass the method's weight plus
 * or minus one to replaceWeights, which trades weights with the method holding that neighbouring
 * value, so order changes by swapping.
 */
package ru.mirono.spg.admin.ui.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

import ru.mirono.spg.dbaccess.dao.PaymentMethodsDao;
import ru.mirono.spg.dbaccess.model.PaymentMethods;

@Component
public class PaymentMethodService {

    @Autowired
    private PaymentMethodsDao paymentMethodsDao;

    @Transactional(readOnly = true)
    public List<PaymentMethods> retrieveAll() {
        return paymentMethodsDao.getAll();
    }

    /**
     * Rolling back on any Exception, checked ones included, keeps both weight writes in
     * replaceWeights together: either both are saved or neither is.
     */
    @Transactional(rollbackFor = Exception.class)
    public void upgrade(String guid) {
        if (StringUtils.hasText(guid)) {
            PaymentMethods currentMethod = paymentMethodsDao.getById(guid);
            if (currentMethod != null) {
                int currentWeight = currentMethod.getWeight();
                // Example: a method with weight 3 targets 4; if another method holds 4, that one
                // is given 3 and this one 4. A blank guid or unknown id changes nothing.
                replaceWeights(currentMethod, currentWeight, currentWeight + 1);
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void downgrade(String guid) {
        if (StringUtils.hasText(guid)) {
            if (StringUtils.hasText(guid)) {
                PaymentMethods currentMethod = paymentMethodsDao.getById(guid);
                if (currentMethod != null) {
                    int currentWeight = currentMethod.getWeight();
                    // Mirrors upgrade with the neighbour one below, so weight 3 trades places with
                    // the method at 2.
                    replaceWeights(currentMethod, currentWeight, currentWeight - 1);
                }
            }
        }
    }

    @Transactional(readOnly = true)
    public PaymentMethods getById(String guid) {
        return paymentMethodsDao.getById(guid);
    }

    @Transactional(rollbackFor = Exception.class)
    public void update(PaymentMethods paymentMethods) {
        // Only active and name are copied from the argument onto the stored record, so the stored
        // weight is kept; an unknown guid is ignored.
        PaymentMethods paymentMethodsToUpdate = paymentMethodsDao.getById(paymentMethods.getGuid());
        if (paymentMethodsToUpdate != null) {
            paymentMethodsToUpdate.setActive(paymentMethods.isActive());
            paymentMethodsToUpdate.setName(paymentMethods.getName());
            paymentMethodsDao.update(paymentMethodsToUpdate);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void activate(String guid, boolean active) {
        if (StringUtils.hasText(guid)) {
            PaymentMethods currentMethod = paymentMethodsDao.getById(guid);
            if (currentMethod != null) {
                currentMethod.setActive(active);
                paymentMethodsDao.update(currentMethod);
            }
        }
    }

    /**
     * Swaps the weight of the given method with the method that currently has weightToChange.
     */
    private void replaceWeights(PaymentMethods currentMethod, int currentWeight, int weightToChange) {
        PaymentMethods methodToChange = paymentMethodsDao.getByWeight(weightToChange);
        // With no method at the target weight, as at either end of the order, nothing is written.
        if (methodToChange == null) {
            return;
        }
        currentMethod.setWeight(methodToChange.getWeight());
        methodToChange.setWeight(currentWeight);
        paymentMethodsDao.update(currentMethod);
        paymentMethodsDao.update(methodToChange);
    }

}
