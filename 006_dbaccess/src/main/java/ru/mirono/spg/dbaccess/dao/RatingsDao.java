package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.Ratings;

/**
 * A rating is looked up by the pair of partner id and transaction id, both passed as strings.
 */
public interface RatingsDao extends CommonCRUDDao<Ratings>
{
    /**
     * Возвращает рейтинг партнера на основании <code>partnerId</code> и <code>txId</code>.
     * @param partnerId идентификатор партнера
     * @param txId идентификатор транзакции
     * @return рейтинг партнера
     */
    Ratings getByPartnerAndTx(String partnerId, String txId);
}
