/*
 * Checks FileUnzipper by writing small zip archives whose entries hold their own names as content,
 * then unpacking them into a folder. A nested entry must arrive inside its subfolder, and passing
 * true as the third constructor argument deletes the archive afterwards. An entry name that climbs
 * out with ../ must make unzip throw IOException and write nothing outside the folder; with false,
 * the archive stays in place.
 */
package com.SyleNex.common.unzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.SyleNex.CATestCase;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUnzipperTest extends CATestCase {

    private File zip(String... names) throws IOException {
        // Every call writes the same cache file, so the second archive replaces the first one.
        File zip = new File(context.getCacheDir(), "level.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void entriesAreUnpackedWithTheirFoldersAndNeverOutsideTheFolder() throws IOException {
        File folder = new File(context.getFilesDir(), "ReadRepeat/level1");
        File zip = zip("1.wav", "images/a.png");
        new FileUnzipper(zip.getPath(), folder.getPath(), true).unzip();
        assertEquals("images/a.png", new String(Files.readAllBytes(new File(folder, "images/a.png").toPath()), "UTF-8"));
        assertFalse(zip.exists());

        File escaping = zip("../../evil.wav");
        try {
            new FileUnzipper(escaping.getPath(), folder.getPath(), false).unzip();
            fail();
        } catch (IOException expected) {
            // Resolved from ReadRepeat/level1, "../../evil.wav" would land directly in the files
            // directory, which is where this check looks.
            assertFalse(new File(context.getFilesDir(), "evil.wav").exists());
            assertTrue(escaping.exists());
        }
    }
}
