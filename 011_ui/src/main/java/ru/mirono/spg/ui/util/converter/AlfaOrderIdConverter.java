/*
 * One-way Dozer converter; only convertFrom works, and convertTo throws.
 */
package ru.mirono.spg.ui.util.converter;

import org.dozer.DozerConverter;

import ru.mirono.spg.ui.util.PaymentUUIDUtil;

public class AlfaOrderIdConverter extends DozerConverter<String,String>{
    public AlfaOrderIdConverter() {
        super(String.class, String.class);
    }

    @Override
    public String convertTo(String s, String o2) {
        throw new UnsupportedOperationException("One way mapping");
    }

    @Override
    public String convertFrom(String from, String o2) {
        // Null or empty input is returned unchanged; "a-b-c" becomes "abc".
        return PaymentUUIDUtil.truncateScore(from);
    }
}
