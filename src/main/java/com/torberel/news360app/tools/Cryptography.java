/*
 * Encrypts text with an RSA public key built from a Base64 modulus and exponent held in the class,
 * and returns the ciphertext as Base64. It can also produce a hex digest of text through MD5Fast.
 * encryptString chains getKey, which turns both Base64 strings into unsigned BigIntegers and an
 * RSAPublicKeySpec, with encode, which runs a PKCS#1 v1.5 padded RSA cipher. Both string helpers
 * catch every exception and return null.
 */
package com.torberel.news360app.tools;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class Cryptography {
    /**
     * Base64 text of the RSA modulus, which getKey reads as a positive big-endian integer.
     */
    private static final String PUBLIC_KEY =
            "odMVHXfkUnhx07aBzU4AvSrYn3yj9q7AKLeH3RGNkGaV37RcmXNbb0DLryFV9qz80QYBJU+fOx2KUg0K1gY6Y0zNH5/RhrgUQLtr" +
                    "IZhgWfQwWvT7JdfZq87SnZtvDVE42dEJM1MuzAbSGJ1tyCrRsMpNBL3+jEhEQyuM9BlNDdwxJ1arktHael/Cu+gm21lWwzd6Dc3G" +
                    "Akoem49h0wBsK8oMZnlusrvpC0HjfXCzj5Kij8cLiIt7ivgGRXxl8L6KT0M5+SQ3bJ6k0LnQ2RVMKWRh8x7CYUorAv8adOWLdyRy" +
                    "gjzKsim4WEy/bjWhTFgOjdMalgUZuCwf+JX7FDFuPxoMOWl9mU1Bi83F7UoW9sUG2JArtAIXE0Kyxn/rByJ/HZloSxtBmBycNR0w" +
                    "mUXprltiRQMayaDB8ZdqQnvs9N3VBaq9flD8pxLKS8F3elM46IQnST4rf+72kpo68CxjVXfDo9H0rjNaN+b0qKRN2PU53Py0E0R6" +
                    "Z1lz4KjttbvoNAfgfJ2DRKYY84x0MmrsarLjk36+9fUTDZwSG1M94V2Xoyc6N3VWdNE7XEe7bk8x3K3Nlw/1QQokJ4d1LCFFWYeG" +
                    "Z6osU0HxLBdIuCiv4jE+8ZZgUZy90m6l6w++MgK4DzKRLlHT7XwrAtzcJDb9K8XjyeSnv2eriovvJxE3GM8=";

    private static final String PUBLIC_EXPONENT = "AQAB";

    public static byte[] encode(byte[] data, PublicKey publicKey) throws Exception {
        // PKCS1Padding adds random padding, so equal inputs give different ciphertext on each
        // call. The input must fit within the key size minus 11 bytes, or doFinal throws.
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, PrivateKey privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        return cipher.doFinal(data);
    }

    public static PublicKey getKey(String modulus, String exponent) throws Exception {
        // Signum 1 reads the decoded bytes as a non-negative magnitude, so a leading byte with its
        // high bit set does not make the value negative.
        BigInteger bigModulus = new BigInteger(
                1, Base64.decode(modulus.getBytes("UTF-8"), Base64.DEFAULT));
        BigInteger bigExponent = new BigInteger(
                1, Base64.decode(exponent.getBytes("UTF-8"), Base64.DEFAULT));

        RSAPublicKeySpec spec = new RSAPublicKeySpec(bigModulus, bigExponent);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        return (keyFactory.generatePublic(spec));
    }

    public static String encryptString(String text) {
        try {
            byte[] cipherData = encode(
                    text.getBytes("UTF-8"), getKey(PUBLIC_KEY, PUBLIC_EXPONENT));

            // Base64.DEFAULT inserts line breaks, so the returned string can contain newlines.
            return new String(Base64.encode(cipherData, Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure returns null instead of throwing, including input too long for the key,
            // so callers must check for null.
            return null;
        }
    }

    public static String getMD5Hash(String text) {
        try {
            // Hashes the UTF-8 bytes and formats the digest with StringUtil.toHexString. Null text
            // throws inside the try, so it also yields null.
            return StringUtil.toHexString(new MD5Fast(text.getBytes("UTF-8")).getDigest());
        } catch (Exception e) {
            return null;
        }
    }
}
