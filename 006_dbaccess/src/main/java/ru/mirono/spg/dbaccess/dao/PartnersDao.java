package ru.mirono.spg.dbaccess.dao;

import java.util.List;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.datatypes.PartnerSearchCriteria;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.SearchResult;

/**
 * getMinWeight returns a boxed Integer, so it may be null; unboxing it into
 * PaymentMethodsDao.getByWeight(int) would throw NullPointerException.
 */
public interface PartnersDao extends CommonCRUDDao<Partners>
{
    List<Partners> findActiveByPaymentMethod(String paymentMethodId);

    List<Partners> findPartnersToUpdateCommissions();

    /**
     * page and pageSize select one slice of the result; sortField and sortDirection are passed as
     * plain strings.
     */
    SearchResult<Partners> search(PartnerSearchCriteria criteria, int page, int pageSize, String sortField, String sortDirection);

    /**
     * Возвращает минимальное значение веса способа оплаты из числа активных. Признак активности способа оплаты берется из таблицы PAYMENT_METHODS.
     */
    Integer getMinWeight();

    /**
     * Возвращает контрагента по sender_id. 
     * @param senderId - идентификатор отправителя
     * @return Объект контрагента либо NULL, если контрагент с таким идентификатором отправителя не был найден в БД
     */
    Partners getBySenderId(String senderId);

    Partners getBySenderIdAndBik(String senderId, String bik);

    List<Partners> findTargetTestingPartners();

    void evict(Partners partner);

    /**
     * All four arguments are filters; the search text and payment method guid are passed as strings.
     */
    List<Partners> findAllActive(boolean testingStatus, boolean disabledStatus,String searchText, String paymentMethodGuid);

    List<Partners> findByType(String type);
	   
}
