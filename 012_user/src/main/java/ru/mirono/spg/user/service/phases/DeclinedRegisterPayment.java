/*
 * Runs the base payment registration phase under code "0401" and is collected through the
 * testPhase qualifier.
 */
package ru.mirono.spg.user.service.phases;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Qualifier(value = "testPhase")
@Component
public class DeclinedRegisterPayment extends BaseRegisterPaymentPhaseTestRun {

    @Override
    public String getCode() {
        return "0401";
    }
}
