/*
 * Manages test phase documents: it lists the root phases, loads a phase as a UI form and applies
 * form edits back to the stored phase. When a new file is attached, it overwrites the phase's
 * existing document file in place through ClusterFileUploader. Unknown phase codes raise
 * TestPhasesNotFoundException, and a failed upload raises LoadDocException before the phase is
 * updated.
 */
package ru.mirono.spg.user.service;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.dozer.Mapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.mirono.spg.dbaccess.dao.testphases.TestPhasesDao;
import ru.mirono.spg.dbaccess.model.SystemProperties;
import ru.mirono.spg.dbaccess.model.phases.TestPhases;
import ru.mirono.spg.user.model.ui.UiTestPhaseDocument;
import ru.mirono.spg.user.service.exception.LoadDocException;
import ru.mirono.spg.user.service.exception.TestPhasesNotFoundException;
import ru.mirono.spg.user.util.ClusterFileUploader;

@Component
public class TestDocumentsService {

    @Autowired
    private TestPhasesDao testPhasesDao;

    @Autowired
    private Mapper mapper;

    @Autowired
    private SystemPropertiesService systemPropertiesService;

    @Autowired
    private ClusterFileUploader clusterFileUploader;

    public List<TestPhases> getAllRoot() {
        return testPhasesDao.getAllRoot();
    }

    public UiTestPhaseDocument getByCode(String code) throws TestPhasesNotFoundException {
        TestPhases testPhases = testPhasesDao.getById(code);

        if (testPhases == null) {
            throw new TestPhasesNotFoundException("Wrong test phase code");
        }

        // Returns a mapped copy, so edits to the form do not touch the loaded entity until update
        // is called.
        return mapper.map(testPhases, UiTestPhaseDocument.class);
    }

    public void update(UiTestPhaseDocument uiDoc, HttpServletRequest request) throws TestPhasesNotFoundException, LoadDocException {
        TestPhases testPhases = testPhasesDao.getById(uiDoc.getCode());

        if (testPhases == null) {
            throw new TestPhasesNotFoundException("Wrong test phase code");
        }

        // The form values are copied onto the loaded entity instead of a new object, so fields the
        // mapper does not set keep their stored values.
        mapper.map(uiDoc, testPhases);

        if (!uiDoc.getDocumentFile().isEmpty()) {
            // An empty file keeps the existing document and its path; only the mapped fields are
            // updated.
            saveDocPath(uiDoc, testPhases, request);
        }

        // The update runs after the upload, so a LoadDocException leaves the stored phase
        // unchanged.
        testPhasesDao.update(testPhases);
    }

    private void saveDocPath(UiTestPhaseDocument uiDoc, TestPhases testPhases, HttpServletRequest request) throws LoadDocException {

        if (uiDoc.getDocumentFile().isEmpty()) {
            return;
        }

        String dirPrefix = systemPropertiesService.getByCode(SystemProperties.TEST_PHASES_DIRECTORY_PREFIX).getValue();
        // The path is read after mapping, so it is whatever the entity holds once the form values
        // have been applied, and the new file is written over that same name.
        String fileName = testPhases.getDocPath();

        // overrideFile replaces the file at that path instead of creating a new name, unlike the
        // guid-based upload used for support documents.
        boolean result = clusterFileUploader.overrideFile(dirPrefix + fileName, uiDoc.getDocumentFile(), request);

        if (!result) {
            throw new LoadDocException("Error on doc load");
        }

        // Writes back the same name that was read, so the stored path is unchanged by a successful
        // upload.
        testPhases.setDocPath(fileName);
    }
}
