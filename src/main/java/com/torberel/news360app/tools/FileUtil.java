/*
 * Static helpers that copy bytes between streams, files and memory, and that locate, create and
 * remove directories. The copy and read helpers leave the input stream open for the caller to
 * close, as RawUtil does with closeStream, the shared quiet close.
 */
package com.torberel.news360app.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * Copies in 4096-byte chunks until end of stream. I/O errors and out-of-memory are only logged
     * at verbose level, which is silent unless DeveloperLog is debuggable, so a partial file can
     * remain. Only the output file is closed here.
     */
    public static void streamToFile(InputStream inputStream, String destinationPath) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(destinationPath);
            byte[] buffer = new byte[4096];
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, length);
            }
            fileOutputStream.flush();
        } catch (IOException ex) {
            DeveloperLog.v(TAG, "Exception: ", ex);
        } catch (OutOfMemoryError ex) {
            DeveloperLog.v(TAG, "Exception: ", ex);
        } finally {
            closeStream(fileOutputStream);
        }
    }

    /**
     * Accepts null and swallows any failure from close, so it suits finally blocks.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {}
        }
    }

    /**
     * Uses the external cache when it exists and is writable. Otherwise, or if any Throwable
     * occurs, it uses the internal cache. It only builds the path and does not create the
     * directory.
     */
    public static File getCacheDirFolder(Context context, String dirPath) {
        try {
            if (context.getExternalCacheDir() != null && context.getExternalCacheDir().exists() && context.getExternalCacheDir().canWrite()) {
                return new File(context.getExternalCacheDir(), dirPath);
            }
            return new File(context.getCacheDir(), dirPath);
        } catch (Throwable t) {
            return new File(context.getCacheDir(), dirPath);
        }
    }

    /**
     * Null, empty and root paths do nothing. Otherwise it throws if the directory still does not
     * exist after mkdirs.
     */
    public static void createDirectory(String filePath) {
        if (StringUtil.isNullOrEmpty(filePath)) {
            return;
        }

        if (filePath.equals("/")) {
            return;
        }

        File directory = new File(filePath);
        if (!directory.exists()) {
            directory.mkdirs();
            if (!directory.exists()){
                throw new RuntimeException("Unable to create directory " +  directory.getAbsolutePath()) ;
            }
        }
    }

    /**
     * Directories and missing paths are left untouched.
     */
    public static void deleteFile(File file) {
        if (file.exists() && file.isFile()) {
            try {
                file.delete();
            } catch (Exception ignore) {}
        }
    }

    /**
     * Empties the directory depth first, then deletes it. The result reflects only that final
     * delete, and it is false for a path that never existed.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files == null || files.length == 0) {
                return directory.delete();
            }
            for (int i=0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return directory.delete();
    }

    /**
     * Decodes UTF-8 in 10240-char chunks, and a null stream yields an empty buffer. An IOException
     * becomes a RuntimeException; on out-of-memory the partial text is discarded before the error
     * is rethrown.
     */
    public static StringBuffer readStream(InputStream inputStream) {
        StringBuffer sb = new StringBuffer();
        if( inputStream == null) {
            return sb;
        }
        try {
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            char[] buffer = new char[10240];
            int bytesRead;
            // The reader decodes across reads, so a multi-byte UTF-8 character split between
            // chunks stays intact.
            while ((bytesRead = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            throw new RuntimeException("Unable to read stream");
        } catch (OutOfMemoryError e) {
            sb.setLength(0);
            throw e;
        }

        return sb;
    }

    /**
     * Returns all bytes up to end of stream, or null if any read fails; the input stream is not
     * closed.
     */
    public static byte[] dataFromStream(InputStream is) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();

        try {
            int bufferSize = 4096;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                result.write(buffer, 0, len);
            }
            return result.toByteArray();
        } catch (Exception ignore) {
            return null;
        } finally {
       	 	closeStream(result);
        }
    }
}
