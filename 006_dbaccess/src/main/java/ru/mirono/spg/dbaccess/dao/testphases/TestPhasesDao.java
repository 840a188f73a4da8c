/*
 * Data access contract for TestPhases: the common CRUD operations plus a listing of root phases.
 */
package ru.mirono.spg.dbaccess.dao.testphases;

import java.util.List;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.phases.TestPhases;

public interface TestPhasesDao extends CommonCRUDDao<TestPhases> {
    List<TestPhases> getAllRoot();
}
