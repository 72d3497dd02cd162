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
 * Unpacks a zip file into a folder, keeping the folders of its entries.
 */
public class FileUnzipper {

    private static final String TAG = "FileUnzipper";

    private final String zipPath;
    private final String destinationPath;
    private final boolean deleteZip;

    /**
     * @param zipPath         the zip file to unpack
     * @param destinationPath the folder its entries go to; made when missing
     * @param deleteZip       whether the zip file is deleted once it is unpacked
     */
    public FileUnzipper(String zipPath, String destinationPath, boolean deleteZip) {
        this.zipPath = zipPath;
        this.destinationPath = destinationPath;
        this.deleteZip = deleteZip;
    }

    /**
     * Writes every entry of the zip under the destination folder, replacing files of the same
     * name. Throws IOException when the zip can't be read or an entry would land outside the
     * folder.
     */
    public void unzip() throws IOException {
        File destination = new File(destinationPath);
        destination.mkdirs();
        String destinationRoot = destination.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[4096];
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destination, entry.getName());
                if (!target.getCanonicalPath().startsWith(destinationRoot)) {
                    throw new IOException("Zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(zip, out, buffer);
                }
                CALogUtility.d(TAG, "unzipped " + target);
            }
        }
        if (deleteZip) {
            new File(zipPath).delete();
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }
}
