package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.TxCommissions;

/**
 * A transaction commission is keyed the same way as a rating: partner id plus transaction id, both
 * strings.
 */
public interface TxCommissionsDao extends CommonCRUDDao<TxCommissions>
{
    /**
     * Возвращает транзакционную комиссию партнера на основании <code>partnerId</code> и <code>txId</code>.
     * @param partnerId идентификатор партнера
     * @param txId идентификатор транзакции
     * @return транзакционная комиссия партнера
     */
    TxCommissions getByPartnerAndTx(String partnerId, String txId);
}
