/*
 * Converts objects to bytes and back with Java serialization, and to Base64 text and back with
 * NO_WRAP, so the text has no line breaks. Every public method rejects null input with a
 * NullPointerException. Serialization failures, including out-of-memory, are rethrown wrapped in a
 * RuntimeException.
 */
package com.torberel.news360app.tools;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Object utility class
 */
public final class ObjectUtil {
	public static byte[] objectToBytes(Object value) {
		if (value == null) {
			throw new NullPointerException("objectToBytes");
		}
		
		byte[] bytes = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			ObjectOutputStream oos;
			try {
				oos = new ObjectOutputStream(baos);
				oos.writeObject(value);
			} finally {
				baos.close();
			}
			
			bytes = baos.toByteArray();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} catch (OutOfMemoryError ex) {
			throw new RuntimeException(ex);			
		}

		return bytes;
	}

	/**
	 * An empty array is rejected the same way as null; the caller casts the result back to the
	 * type that was written.
	 */
	public static Object bytesToObject(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			throw new NullPointerException("bytesToObject");
		}
		
		Object result = null;
		ByteArrayInputStream bais = null;
		try {
			bais = new ByteArrayInputStream(bytes);
			result = new ObjectInputStream(bais).readObject();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} catch (OutOfMemoryError ex) {
			throw new RuntimeException(ex);			
		} finally {
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static String objectToString(Object value) {
		if (value == null) {
			throw new NullPointerException("objectToString");
		}
		
		return Base64.encodeToString(objectToBytes(value), Base64.NO_WRAP);
	}
	
	/**
	 * The text must be Base64 in the NO_WRAP form that objectToString produces.
	 */
	public static Object stringToObject(String text) {
		if (text == null) {
			throw new NullPointerException("stringToObject");
		}
		
		return bytesToObject(Base64.decode(text, Base64.NO_WRAP));
	}
}
