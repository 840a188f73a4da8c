/*
 * Check-payment-status phase in which the partner must report the payment as APRP.
 */
package ru.mirono.spg.user.service.phases;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import ru.mirono.schemas.spg.service.common.v1.PaymentAcquirerStatusCode;

/**
 * Класс - проверка платежей, имеющих статус APRP.
 */
@Component
@Qualifier("testPhase")
public class AprpPhaseTestRun extends BaseCheckPaymentStatusePhaseTestRun {

	/**
	 * Метод получения ожидаемого статуса транзакции.  
	 */
	@Override
	protected PaymentAcquirerStatusCode getExpectedStatus() {
		// The base class compares this value with the reported status using equals.
		return PaymentAcquirerStatusCode.APRP;
	}
	
	
	@Override
    public String getCode() {
        // Fixed phase code for this phase.
        return "05";
    }
}
