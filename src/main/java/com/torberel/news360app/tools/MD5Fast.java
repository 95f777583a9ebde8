/*
 * Computes the MD5 digest once, in the constructor, and keeps it for getDigest.
 */
package com.torberel.news360app.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest (16 bytes) of the given bytes.
 */
public class MD5Fast {

    private final byte[] digest;

    public MD5Fast(byte[] data) {
        try {
            digest = MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the held array itself, so changes made by a caller show up in later calls.
     */
    public byte[] getDigest() {
        return digest;
    }
}
