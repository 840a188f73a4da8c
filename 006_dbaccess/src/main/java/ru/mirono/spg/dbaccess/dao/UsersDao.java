package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.datatypes.PagingCriteria;
import ru.mirono.spg.dbaccess.datatypes.UserSearchCriteria;
import ru.mirono.spg.dbaccess.model.SearchResult;
import ru.mirono.spg.dbaccess.model.Users;

/**
 * Extends the generic Users data access with lookup by login and with search by
 * UserSearchCriteria, which is paged through a PagingCriteria object rather than separate ints and
 * returns a SearchResult. It also adds a reset of login attempts keyed by login.
 */
public interface UsersDao extends CommonCRUDDao<Users>
{

    Users getByLogin(String login);

    SearchResult<Users> search(UserSearchCriteria criteria, PagingCriteria pagination);

    void resetLoginAttempts(String login);
}
