package ru.mirono.spg.dbaccess.dao;

import java.util.List;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.phases.PartnerTestResults;

/**
 * Besides the generic CRUD operations, this declares one query over PartnerTestResults that
 * filters by a list of phase codes and also by a resource id.
 */
public interface PartnerTestResultsDao extends CommonCRUDDao<PartnerTestResults>
{

    /**
     * Возвращает первые уровни тестирования по всем услугам, проверка по которым хотя бы на одном
     * из этапов завершилась неуспешно
     *
     * @param phases список этапов, проверка по которым должна завершиться неуспешно
     *
     * @return первые этапы тестирования, удовлетворяющие заданным условиям
     */
    List<PartnerTestResults> searchByPhaseAndResourceId(List<String> phases, String resourceId);
}
