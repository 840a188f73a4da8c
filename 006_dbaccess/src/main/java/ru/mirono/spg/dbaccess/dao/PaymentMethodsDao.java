package ru.mirono.spg.dbaccess.dao;

import java.util.List;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.PaymentMethods;

/**
 * getByWeight takes a primitive int, so a caller holding a possibly null Integer weight must check
 * it before the call.
 */
public interface PaymentMethodsDao extends CommonCRUDDao<PaymentMethods>
{
    /**
     * Возвращает список всех активных способов оплаты (поле active в таблице payment_methods должно быть равно 'Y').
     */
    List<PaymentMethods> getAllActive();

    /**
     * Возвращает способ оплаты по полю weight в таблице payment_methods.
     *
     * @param currentWeight Вес способа оплаты.
     * @return Способ оплаты, соответствующий этому весу.
     */
    PaymentMethods getByWeight(int currentWeight);
}
