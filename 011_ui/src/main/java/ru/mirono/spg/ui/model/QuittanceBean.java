/*
 * Builds a receipt from a transaction and, for a paid payment, its confirmation, storing every
 * value as a string for JSON. Payment details come from the transaction and its supplier
 * organisation. The payee bank is filled only when the organisation has an account with a bank.
 * The confirmation fields stay null when no confirmation is passed.
 */
package ru.mirono.spg.ui.model;

import java.math.BigDecimal;

import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.model.Banks;
import ru.mirono.spg.dbaccess.model.PaymentInfos;
import ru.mirono.spg.dbaccess.model.Transactions;
import ru.mirono.spg.dbaccess.model.TxConfirmations;
import ru.mirono.spg.dbaccess.model.TxSupplierOrgInfos;

/**
 * Квитанция об оплате: реквизиты платежа и данные подтверждения оплаты (строки, для JSON).
 */
public class QuittanceBean {

    private String paymentUUID;
    private String supplierBillId;
    private String narrative;
    /**
     * Сумма в рублях.
     */
    private String amount;
    private String payerIdentifier;
    private String payeeName;
    private String payeeInn;
    private String payeeKpp;
    private String payeeBankName;
    private String payeeBankBik;
    private String kbk;
    private String okato;
    /**
     * Данные подтверждения: есть, только если платеж оплачен.
     */
    private String paymentDate;
    private String systemIdentifier;
    private String payerName;
    private String bankName;

    /**
     * Формирует квитанцию.
     * @param txConfirm подтверждение оплаты (APRP) или null
     * @param tx платежные реквизиты
     * @return квитанция
     */
    public static QuittanceBean confirmToQuittance(TxConfirmations txConfirm, Transactions tx) {
        QuittanceBean bean = new QuittanceBean();
        bean.paymentUUID = tx.getPaymentUuid();
        bean.supplierBillId = tx.getSupplierBillId();
        bean.narrative = tx.getNarrative();
        // The stored amount is in hundredths: valueOf with scale 2 moves the decimal point two
        // places, so 150000 becomes "1500.00". toPlainString keeps exponent notation out of the
        // result.
        bean.amount = BigDecimal.valueOf(tx.getAmount(), 2).toPlainString();
        bean.payerIdentifier = tx.getPayerIdentifier();
        bean.kbk = tx.getKbk();
        // The supplier organisation is read without a null check, so every transaction passed here
        // must have one.
        TxSupplierOrgInfos org = tx.getTxSupplierOrgInfos();
        bean.payeeName = org.getName();
        bean.payeeInn = org.getInn();
        bean.payeeKpp = org.getKpp();
        bean.okato = org.getOkato();
        if (org.getAccounts() != null && org.getAccounts().getBanks() != null) {
            Banks bank = org.getAccounts().getBanks();
            bean.payeeBankName = bank.getName();
            bean.payeeBankBik = bank.getBik();
        }
        if (txConfirm != null) {
            // A confirmation passed here must have payment confirms with payment infos, and a
            // header whose sender partner is set; bankName is that sender's name.
            PaymentInfos info = txConfirm.getPaymentConfirms().getPaymentInfos();
            bean.paymentDate = DateUtils.format(info.getPaymentDate(), "dd.MM.yyyy HH:mm:ss");
            bean.systemIdentifier = info.getSystemIdentifier();
            bean.payerName = info.getPayerName();
            bean.bankName = txConfirm.getHeaders().getPartnersBySenderId().getName();
        }
        return bean;
    }
}
