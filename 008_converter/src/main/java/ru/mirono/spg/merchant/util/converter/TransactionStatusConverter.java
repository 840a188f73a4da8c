/*
 * Declares a fixed correspondence between status code strings and PaymentStatusCode constants.
 * Each of the five table rows pairs a string with the constant of the same name.
 */
package ru.mirono.spg.merchant.util.converter;

import ru.mirono.schemas.spg.service.common.v1.PaymentStatusCode;
import ru.mirono.spg.common.util.converter.EnumeratedDozerConverter;

public class TransactionStatusConverter extends EnumeratedDozerConverter<String, PaymentStatusCode> {

	public TransactionStatusConverter() {
		super(String.class, PaymentStatusCode.class,
						new Object[][] { { "APRP", PaymentStatusCode.APRP },
								{ "DECL", PaymentStatusCode.DECL },
								{ "POST", PaymentStatusCode.POST },
								{ "PROC", PaymentStatusCode.PROC },
								{ "REGS", PaymentStatusCode.REGS } });
	}

}
