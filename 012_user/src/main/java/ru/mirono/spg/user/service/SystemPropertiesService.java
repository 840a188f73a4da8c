/*
 * Read access to system property rows, either all of them or one by code.
 */
package ru.mirono.spg.user.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import ru.mirono.spg.dbaccess.dao.SystemPropertiesDao;
import ru.mirono.spg.dbaccess.model.SystemProperties;

@Component
public class SystemPropertiesService {

    @Autowired
    private SystemPropertiesDao systemPropertiesDao;

    public List<SystemProperties> getAll() {
        return systemPropertiesDao.getAll();
    }

    public SystemProperties getByCode(String code) {
        // A null, empty or whitespace-only code returns null without a DAO call; callers that
        // chain getValue() on the result need a non-blank code.
        if (!StringUtils.hasText(code)) {
            return null;
        }

        return systemPropertiesDao.getById(code);
    }
}
