/*
 * Serves cached widget images to other processes as read-only file descriptors, and reports every
 * item as image/webp. Query, insert, update and delete do nothing, so openFile is the only working
 * access path. writeDataToPipe streams an InputStream into a pipe descriptor.
 */
package com.torberel.news360app.controller.appwidget;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WidgetImageContentProvider extends ContentProvider implements ContentProvider.PipeDataWriter<InputStream> {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/webp";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    /**
     * A path is accepted only when it already equals its canonical form and contains the cache
     * folder name. For example, a path holding a ".." segment canonicalises to a different string
     * and is rejected. Failures surface as FileNotFoundException. The mode argument is ignored
     * because the file is always opened read-only.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        boolean ok = false;
        String path = uri.getPath();
        File file = new File(path);
        try {
            ok = path.equals(file.getCanonicalPath());
            ok &= path.contains("news360_cache_files");
        } catch (IOException e) {
            throw new FileNotFoundException();
        }

        if (!ok) {
            throw new FileNotFoundException();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType,
                                Bundle opts, InputStream stream) {
        // Copies in 8192-byte chunks until read returns -1. A read or write error stops the copy
        // and is only logged, and both streams are closed either way.
        final int BUFFER_SIZE = 8192;
        byte[] buffer = new byte[BUFFER_SIZE];
        FileOutputStream out = new FileOutputStream(output.getFileDescriptor());
        try {
            for (;;) {
                int n = stream.read(buffer);
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.i("InstallApk", "Failed transferring", e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignore
            }
            try {
                out.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }
}
