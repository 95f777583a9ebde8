/*
 * Provides one lazily created StreamManager that owns a main-thread Handler, a Handler on its own
 * background looper thread and a single-thread executor, plus blocking helpers that move bytes
 * between files, streams and byte arrays. The file and stream helpers rethrow IOException and
 * OutOfMemoryError as RuntimeException and close the stream they created in a finally block
 * through closeStream. readDataFromStream closes only its internal buffer and leaves the caller's
 * input stream open.
 */
package com.torberel.news360app.tools.stream;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StreamManager {
    /**
     * volatile makes a thread that reads a non-null instance also see the fields the constructor
     * set, which the double-checked locking below depends on.
     */
    private static volatile StreamManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler asyncHandler;
    private final ExecutorService asyncQueue;

    public static StreamManager getInstance() {
        if (instance == null) {
            synchronized (StreamManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null) {
                    instance = new StreamManager();
                }
            }
        }

        return instance;
    }

    protected StreamManager() {
        HandlerThread asyncHandlerThread = new HandlerThread("AsyncHandler");

        // The thread must be started before getLooper, which waits until the thread has prepared
        // its looper.
        asyncHandlerThread.start();

        asyncHandler = new Handler(asyncHandlerThread.getLooper());

        // With one thread, submitted tasks run one after another in the order they were queued, on
        // a thread named AsyncQueueThread-0.
        asyncQueue = Executors.newFixedThreadPool(1
                , new ThreadFactoryBuilder().setNameFormat("AsyncQueueThread-%d").build());
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getAsyncHandler() {
        return asyncHandler;
    }

    public ExecutorService getAsyncQueue() {
        return asyncQueue;
    }

    public void writeDataToFile(byte[] data, File destination) {
        FileOutputStream fout = null;
        try {
            // Opening a FileOutputStream this way replaces any existing content of the destination
            // file.
            fout = new FileOutputStream(destination);
            fout.write(data);
            fout.flush();
        } catch (IOException e) {
            throw new RuntimeException("Unable to copy data to " + destination, e);
        } catch (OutOfMemoryError e) {
            throw new RuntimeException("There are no memory to copy data to " + destination, e);
        } finally {
            closeStream(fout);
        }
    }

    public byte[] readDataFromFile(File file) {
        FileInputStream fromStream = null;
        byte[] data;
        try {
            fromStream = new FileInputStream(file);
            // The array is sized from the file length taken before reading.
            data = new byte[(int) file.length()];
            fromStream.read(data);
        } catch (IOException e) {
            throw new RuntimeException("Unable to copy data to " + file, e);
        } catch (OutOfMemoryError e) {
            throw new RuntimeException("There are no memory to copy data to " + file, e);
        } finally {
            closeStream(fromStream);
        }
        return data;
    }

    public byte[] readDataFromStream(InputStream inputStream) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        // Data is copied in 4 KB chunks of nRead bytes each; for example, if every read fills the
        // chunk, a 10,000-byte stream is copied as 4096, 4096 and 1808 bytes.
        byte[] data = new byte[1024 * 4];

        try {
            while ((nRead = inputStream.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            return buffer.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Unable to read data", e);
        } catch (OutOfMemoryError e) {
            throw new RuntimeException("There are no memory to read data", e);
        } finally {
            closeStream(buffer);
        }
    }

    /**
     * Accepts null and ignores any exception from close, so finally blocks can call it without
     * hiding the exception that is already propagating.
     */
    public void closeStream(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            /* nop */
        }
    }
}
