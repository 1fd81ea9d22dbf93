/*
 * Copies the stream into memory in 4096-byte chunks, then decodes all the bytes at once as UTF-8.
 */
package com.tappx.ads;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream as UTF-8 text.
 */
public class StreamReader {
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding only after the loop keeps multibyte characters that are split across chunk
        // boundaries intact; closing the stream is left to the caller.
        return out.toString("UTF-8");
    }
}
