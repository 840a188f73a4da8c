package ru.mirono.spg.user.util;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * Запись загруженного файла по заданному пути. Программа работает на одном узле, поэтому файл
 * пишется только в его каталог (каталоги создаются при необходимости).
 */
@Component
public class ClusterFileUploader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterFileUploader.class);

    /**
     * Сохраняет файл; существующий файл с тем же именем заменяется.
     *
     * @return false, если записать файл не удалось
     */
    public boolean uploadFile(String fullPath, MultipartFile file, HttpServletRequest request) {
        try {
            File target = new File(fullPath);
            target.getAbsoluteFile().getParentFile().mkdirs();
            file.transferTo(target.getAbsoluteFile());
            return true;
        } catch (IOException e) {
            LOGGER.error("Failed to write " + fullPath, e);
            return false;
        }
    }

    /**
     * Заменяет файл, ранее сохранённый по этому пути.
     */
    public boolean overrideFile(String fullPath, MultipartFile file, HttpServletRequest request) {
        return uploadFile(fullPath, file, request);
    }
}
