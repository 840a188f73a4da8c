/*
 * One-way Dozer converter that turns a Transactions record into a description string. It uses the
 * value of the first additional-data entry named AccountId, and otherwise the supplier
 * organisation's name.
 */
package ru.mirono.spg.ui.util.converter;

import org.dozer.DozerConverter;

import ru.mirono.spg.dbaccess.model.Transactions;
import ru.mirono.spg.dbaccess.model.TxAddData;

public class PaymentDescriptionConverter extends DozerConverter<Transactions, String> {

    public PaymentDescriptionConverter() {
        super(Transactions.class, String.class);
    }

    @Override
    public String convertTo(Transactions transactions, String s2) {
        // A null transaction maps to null.
        if (transactions==null){
            return null;
        }
        String description;
        if (transactions.getTxAddDatas()!=null && !transactions.getTxAddDatas().isEmpty()){
            for(TxAddData additionData:transactions.getTxAddDatas()){
                // The name must match exactly, case included, and the first match wins.
                if ("AccountId".equals(additionData.getName())){
                    return additionData.getValue();
                }
            }
            // Reached when additional data exists but has no AccountId entry;
            // getTxSupplierOrgInfos must be non-null here.
            description= transactions.getTxSupplierOrgInfos().getName();
        }else{
            description = transactions.getTxSupplierOrgInfos().getName();
        }
        return description;
    }

    @Override
    public Transactions convertFrom(String s, Transactions transactions) {
        throw new UnsupportedOperationException("One way mapping");
    }
}
