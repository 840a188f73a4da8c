/*
 * Reads and edits system properties, keyed by code, through the system properties DAO inside
 * Spring transactions; update reloads the stored record and copies only value and name onto it
 * before saving.
 */
package ru.mirono.spg.admin.ui.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

import ru.mirono.spg.dbaccess.dao.SystemPropertiesDao;
import ru.mirono.spg.dbaccess.model.SystemProperties;

@Component
public class SystemPropertiesService {

    @Autowired
    private SystemPropertiesDao systemPropertiesDao;

    @Transactional(readOnly = true)
    public List<SystemProperties> getAll() {
        return systemPropertiesDao.getAll();
    }

    @Transactional(readOnly = true)
    public SystemProperties getByCode(String code) {
        // A null, empty or whitespace-only code returns null without calling the DAO.
        if (!StringUtils.hasText(code)) {
            return null;
        }
        return systemPropertiesDao.getById(code);
    }

    @Transactional(rollbackFor = Exception.class)
    public void update(SystemProperties systemProperties) {
        if (systemProperties != null) {
            // The argument's code selects which stored record is changed; a null argument is
            // ignored.
            SystemProperties systemPropertiesToUpdate = systemPropertiesDao.getById(systemProperties.getCode());
            systemPropertiesToUpdate.setValue(systemProperties.getValue());
            systemPropertiesToUpdate.setName(systemProperties.getName());
            systemPropertiesDao.update(systemPropertiesToUpdate);
        }
    }
}
