package com.SyleNex.common.unzip;

import com.SyleNex.common.CALogUtility;

import com.SyleNex.common.CAUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip, given as a file or as a stream, into a folder.
 */
public class FileUnzipper {

    private static final String TAG = "FileUnzipper";

    private final String zipPath;
    private final InputStream zipStream;
    private final String destination;
    private final boolean deleteZip;

    /**
     * Unpacks the zip file at the path into the destination folder; with deleteZip, the zip file
     * is deleted once it is unpacked.
     */
    public FileUnzipper(String zipPath, String destination, boolean deleteZip) {
        this.zipPath = zipPath;
        this.zipStream = null;
        this.destination = destination;
        this.deleteZip = deleteZip;
    }

    /**
     * Unpacks the zip that the stream reads into the destination folder; a stream has no zip file
     * to delete.
     */
    public FileUnzipper(InputStream zipStream, String destination, boolean deleteZip) {
        this.zipPath = null;
        this.zipStream = zipStream;
        this.destination = destination;
        this.deleteZip = deleteZip;
    }

    /**
     * Writes every entry of the zip under the destination folder, making its folders. Throws
     * IOException when the zip can't be read or an entry would land outside the folder. The
     * stream is closed at the end.
     */
    public void unzip() throws IOException {
        File folder = new File(destination);
        folder.mkdirs();
        String folderPath = folder.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(zipStream != null ? zipStream : new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(folderPath)) {
                    throw new IOException("Zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
        if (deleteZip && zipPath != null) {
            new File(zipPath).delete();
        }
    }

    /**
     * Unpacks a zip of a course's lesson files (e.g. its conversation or pronunciation audio) into
     * the destination folder, as unzip does.
     */
    public void unzipLessons() throws IOException {
        unzip();
    }

    /**
     * Unpacks the zip as unzip() does; returns false, instead of throwing, when it can't.
     */
    public boolean unzipFile() {
        try {
            unzip();
            return true;
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return false;
        }
    }
}
