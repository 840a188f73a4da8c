/*
 * Phase "06" reuses the payment status check of its base class, with DECL as the acquirer status
 * it expects the partner to report.
 */
package ru.mirono.spg.user.service.phases;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import ru.mirono.schemas.spg.service.common.v1.PaymentAcquirerStatusCode;

@Qualifier(value = "testPhase")
@Component
public class DeclPhaseTestRun extends BaseCheckPaymentStatusePhaseTestRun {

    public DeclPhaseTestRun() {
        super();
    }

    @Override
    protected PaymentAcquirerStatusCode getExpectedStatus() {
        return PaymentAcquirerStatusCode.DECL;
    }

    @Override
    public String getCode() {
        // PhasesContext compares this code with the requested phase code.
        return "06";
    }
}
