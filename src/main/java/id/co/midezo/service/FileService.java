package id.co.midezo.service;

import id.co.midezo.service.dto.EsignSingleton;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

public class FileService {

    public enum FOLDER_NAME {
        PDF,
        EMPTY_SIG,
        SIGNED
    }

    private String path;

    public FileService() {
        this(EsignSingleton.getInstance().getPath());
    }

    public FileService(String path) {
        this.path = path;
    }

    /**
     * Simpan isi file sebagai file pdf baru dengan nama unik di folder yang diminta
     */
    public File writeFileTo(byte[] content, FOLDER_NAME folder) throws IOException {
        File file = new File(getDirOf(folder), UUID.randomUUID() + ".pdf");
        Files.write(file.toPath(), content, StandardOpenOption.CREATE_NEW);
        return file;
    }

    /**
     * Folder di bawah path, dibuat bila belum ada
     */
    public File getDirOf(FOLDER_NAME folder) {
        File dir = new File(path, folder.name().toLowerCase());
        dir.mkdirs();
        return dir;
    }
}
