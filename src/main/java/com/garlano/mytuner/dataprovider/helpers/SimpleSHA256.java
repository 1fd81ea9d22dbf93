/*
 * Hashes a string with SHA-256 and returns the 32-byte digest as 64 lowercase hex characters.
 * SHA256 encodes and digests the text, then convertToHex formats the bytes.
 */
package com.garlano.mytuner.dataprovider.helpers;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SimpleSHA256 {
    public static String SHA256(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest md;
        md = MessageDigest.getInstance("SHA-256");
        // ISO-8859-1 gives one byte per char, so text.length() equals the byte count; chars
        // outside Latin-1 are encoded as '?'.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha256hash = md.digest();
        return convertToHex(sha256hash);
    }

    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The high nibble goes first; the byte is sign-extended before the shift, so it is
            // masked. For example, 0xA5 yields 0xA, giving 'a', and then 5, giving "a5".
            int halfByte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            // The do-while runs exactly twice, because two_halfs is tested at 0 and then at 1; the
            // second pass prints the low nibble that was set at the end of the first pass.
            do {
                if ((0 <= halfByte) && (halfByte <= 9))
                    buf.append((char) ('0' + halfByte));
                else
                    buf.append((char) ('a' + (halfByte - 10)));
                halfByte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
}
