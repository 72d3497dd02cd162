package com.SyleNex.common.unzip;

import com.SyleNex.common.CALogUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file into a folder, keeping the folders of its entries.
 */
public class FileUnzipper {

    private static final String TAG = "FileUnzipper";

    private final String zipFile;
    private final String destination;
    private final boolean deleteZip;

    /**
     * Extracts zipFile into the destination folder; with deleteZip the zip file is deleted once
     * extracted.
     */
    public FileUnzipper(String zipFile, String destination, boolean deleteZip) {
        this.zipFile = zipFile;
        this.destination = destination;
        this.deleteZip = deleteZip;
    }

    /**
     * Extracts every entry; an entry that would land outside the destination folder is refused.
     */
    public void unzip() throws IOException {
        File folder = new File(destination);
        folder.mkdirs();
        String folderPath = folder.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(folderPath)) {
                    throw new IOException("Zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    copy(zip, target);
                }
            }
        }
        CALogUtility.d(TAG, "unzipped " + zipFile + " into " + destination);
        if (deleteZip) {
            new File(zipFile).delete();
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
        }
    }
}
