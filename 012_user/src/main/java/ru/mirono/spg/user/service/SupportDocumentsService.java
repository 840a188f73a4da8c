/*
 * Support document listing, deletion and creation. Saving maps the UI form to a new entity,
 * assigns a guid and the next order number, uploads the attached file through ClusterFileUploader
 * under a name derived from the guid, and then persists the row. A failed upload throws
 * LoadDocException before anything is saved.
 */
package ru.mirono.spg.user.service;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FilenameUtils;
import org.dozer.Mapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import ru.mirono.spg.dbaccess.dao.SupportDocumentsDao;
import ru.mirono.spg.dbaccess.model.SupportDocuments;
import ru.mirono.spg.dbaccess.model.SystemProperties;
import ru.mirono.spg.user.model.ui.UiSupportDocument;
import ru.mirono.spg.user.service.exception.LoadDocException;
import ru.mirono.spg.user.util.ClusterFileUploader;

@Component
public class SupportDocumentsService {

    @Autowired
    private ClusterFileUploader clusterFileUploader;

    @Autowired
    private SupportDocumentsDao supportDocumentsDao;

    @Autowired
    private SystemPropertiesService systemPropertiesService;

    @Autowired
    private Mapper mapper;

    /**
     * Each entity is mapped to its own new UiSupportDocument, keeping the DAO's order; an empty
     * table yields an empty list.
     */
    public List<UiSupportDocument> getAll() {
        List<SupportDocuments> result = supportDocumentsDao.getAll();

        List<UiSupportDocument> documents = new ArrayList<>();

        for (SupportDocuments document : result) {
            UiSupportDocument uiSupportDocument = mapper.map(document, UiSupportDocument.class);
            documents.add(uiSupportDocument);
        }

        return documents;
    }

    /**
     * Any exception, checked or not, rolls the deletion back.
     */
    @Transactional(rollbackFor = Exception.class)
    public void delete(String guid) {
        supportDocumentsDao.delete(guid);
    }

    public void save(UiSupportDocument uiSupportDocument, HttpServletRequest request) throws LoadDocException {

        SupportDocuments supportDocuments = mapper.map(uiSupportDocument, SupportDocuments.class);

        // The guid must be assigned before saveDocPath, because the stored file name is built from
        // it.
        supportDocuments.assignGuid();
        supportDocuments.setOrderNumber(supportDocumentsDao.getNextOrder());
        saveDocPath(uiSupportDocument, supportDocuments, request);
        // The name is set explicitly after mapping, so the form's name always wins over what the
        // mapper produced.
        supportDocuments.setName(uiSupportDocument.getName());

        // The row is saved only after a successful upload or when no file was attached.
        supportDocumentsDao.save(supportDocuments);
    }

    private void saveDocPath(UiSupportDocument uiSupportDocument, SupportDocuments supportDocuments, HttpServletRequest request) throws LoadDocException {

        // With no file attached, nothing is uploaded and the doc path keeps whatever value the
        // mapper set.
        if (uiSupportDocument.getDocumentFile().isEmpty()) {
            return;
        }

        String dirPrefix = systemPropertiesService.getByCode(SystemProperties.TEST_PHASES_DIRECTORY_PREFIX).getValue();
        // For guid "g1" and an uploaded file "guide.pdf", the name is "g1.pdf"; the original base
        // name is dropped.
        String fileName = supportDocuments.getGuid() + "." + FilenameUtils.getExtension(uiSupportDocument.getDocumentFile().getOriginalFilename());

        // The upload target joins the prefix and the file name directly, so the configured prefix
        // must end with its own separator.
        boolean result = clusterFileUploader.uploadFile(dirPrefix + fileName, uiSupportDocument.getDocumentFile(), request);

        if (!result) {
            throw new LoadDocException("Error on doc load");
        }

        // Only the file name is stored, without the directory prefix, so readers must add the
        // prefix again.
        supportDocuments.setDocPath(fileName);
    }
}
