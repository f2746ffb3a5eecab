package com.ebay.tools.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File helpers.
 */
public class IOUtil {

    /**
     * Drops every message it is given and holds none.
     */
    public static final IErrorHandlerSource SILENT_HANDLER = new IErrorHandlerSource() {
        @Override
        public void message(Message message) {
        }

        @Override
        public void error(String message, Throwable thrown) {
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public boolean visitMessages(Util.Visitor<Message> visitor, Util.Visits.LoopAction todo) {
            // the answer of a visit over no messages
            return new Util.Visits.Result(todo).getResult();
        }

        @Override
        public List<Message> allMessages() {
            return new ArrayList<Message>();
        }
    };

    public static boolean readableFile(File file) {
        return file != null && file.isFile() && file.canRead();
    }

    public static boolean readableDirectory(File dir) {
        return dir != null && dir.isDirectory() && dir.canRead();
    }

    public static boolean writableDirectory(File dir) {
        return dir != null && dir.isDirectory() && dir.canWrite();
    }

    /**
     * @param create true to create the directory, and its parents, when it does not exist
     */
    public static boolean writableDirectory(File dir, boolean create) {
        if (create && dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return writableDirectory(dir);
    }

    /**
     * Delete the file, or the directory with everything in it.
     *
     * @return true if nothing is left at that path
     */
    public static boolean delete(File file) {
        if (file == null) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Copy the stream into the file, creating its parent folders. The stream is not closed.
     *
     * @return null on success, or a text saying what failed
     */
    public static String write(InputStream in, File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (!writableDirectory(parent, true)) {
            return "unable to create directory " + parent;
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
        return null;
    }

    /**
     * Extract every entry of the zip into the directory.
     *
     * @return null on success, or a text saying what failed
     */
    public static String unzip(File zip, File dir) throws IOException {
        if (!readableFile(zip)) {
            return "unreadable zip " + zip;
        }
        if (!writableDirectory(dir, true)) {
            return "unwritable directory " + dir;
        }
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    if (!writableDirectory(target, true)) {
                        return "unable to create directory " + target;
                    }
                    continue;
                }
                InputStream in = zipFile.getInputStream(entry);
                try {
                    String failed = write(in, target);
                    if (failed != null) {
                        return failed;
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
        return null;
    }

    /**
     * The java.io.tmpdir folder.
     */
    public static File getTempDir() {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    private IOUtil() {
        Util.throwInstantiatingUtilityClassException(this);
    }
}
