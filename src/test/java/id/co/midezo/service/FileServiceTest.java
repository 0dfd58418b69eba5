/*
 * Checks that FileService writes bytes under the directory it reports for a folder, with content
 * unchanged, and gives every write a fresh file.
 */
package id.co.midezo.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileServiceTest {

    @Test
    void writesEachFileUnderItsFolderWithANewName(@TempDir Path root) throws Exception {
        // The root is a per-test temporary directory, so files from earlier runs cannot collide.
        FileService fileService = new FileService(root.toString());
        byte[] content = "%PDF-1.4".getBytes();

        File first = fileService.writeFileTo(content, FileService.FOLDER_NAME.PDF);
        File second = fileService.writeFileTo(content, FileService.FOLDER_NAME.PDF);

        assertEquals(fileService.getDirOf(FileService.FOLDER_NAME.PDF), first.getParentFile());
        // Both writes have identical content, so differing files show the name does not come from
        // the content.
        assertNotEquals(first, second);
        assertArrayEquals(content, Files.readAllBytes(first.toPath()));
    }
}
