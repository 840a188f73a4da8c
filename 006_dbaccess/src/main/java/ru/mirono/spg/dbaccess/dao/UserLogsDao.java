package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.datatypes.UserLogsSearchCriteria;
import ru.mirono.spg.dbaccess.model.SearchResult;
import ru.mirono.spg.dbaccess.model.UserLogs;

/**
 * Adds search of UserLogs to the generic CommonCRUDDao operations. The search is driven by
 * UserLogsSearchCriteria, takes page and size as plain ints plus a sort field and direction, and
 * returns a SearchResult.
 */
public interface UserLogsDao extends CommonCRUDDao<UserLogs>
{
    SearchResult<UserLogs> search(UserLogsSearchCriteria criteria, int page, int size, String sortField,
            String sortDirection);
}
