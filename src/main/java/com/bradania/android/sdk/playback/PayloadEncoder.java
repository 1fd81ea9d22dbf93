/*
 * Gzip-and-Base64 helpers turn payload bytes or text into a single-line string and back. The class
 * also estimates the size of HTTP header blocks and looks up the DNS resolver address. Every
 * method catches its own exceptions instead of throwing. The codec methods return a string
 * starting with |ERROR= and the exception message. The size methods return -1, and the resolver
 * lookup returns an empty string. All codec methods use the same gzip framing, so
 * decompressFromBase64 can read output from either compress method.
 */
package com.bradania.android.sdk.playback;

import android.util.Base64;

import com.bradania.android.sdk.Public.EDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class PayloadEncoder {
    /**
     * Compresses the stream's current bytes as they are, with no character conversion. NO_WRAP
     * encoding yields a single line. Unlike compressString there is no empty-input shortcut, so
     * empty input still produces the gzip header and trailer.
     */
    public static String compressToBase64(ByteArrayOutputStream data) {
        String result;
        try {
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(compressed);
            gZIPOutputStream.write(data.toByteArray());
            // Closing the gzip stream finishes it and writes the trailer; reading the compressed
            // bytes before this would give a truncated stream.
            gZIPOutputStream.close();
            byte[] byteArray = compressed.toByteArray();
            compressed.close();
            result = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        } catch (Exception e) {
            // On failure the caller gets |ERROR= plus the exception message instead of Base64, so
            // it must test for that prefix before decoding the result.
            result = "|ERROR=" + e.getMessage();
            EDebug.l(e, "compress");
        }
        return result;
    }

    public static String decompressFromBase64(String encoded) {
        String error;
        try {
            // Null or empty input returns an empty string without reaching the decoder.
            if (encoded != null && !encoded.isEmpty()) {
                // Decoding with DEFAULT flags accepts the single-line NO_WRAP output that both
                // compress methods produce.
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT));
                GZIPInputStream gZIPInputStream = new GZIPInputStream(byteArrayInputStream, 32);
                // collect all bytes first so multi-byte characters are not split between chunks
                ByteArrayOutputStream decoded = new ByteArrayOutputStream();
                byte[] bArr = new byte[32];
                while (true) {
                    int read = gZIPInputStream.read(bArr);
                    if (read == -1) {
                        break;
                    }
                    decoded.write(bArr, 0, read);
                }
                gZIPInputStream.close();
                byteArrayInputStream.close();
                // The collected bytes are read as UTF-8, which matches compressString. Input from
                // compressToBase64 comes back intact only if its original bytes were UTF-8 text.
                return decoded.toString("UTF-8");
            }
            return "";
        } catch (Exception e) {
            error = "|ERROR=" + e.getMessage();
            EDebug.l(e, "decompress");
        }
        return  error;
    }

    public static String compressString(String text) {
        String error;
        try {
            if (text != null && !text.isEmpty()) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                gZIPOutputStream.write(text.getBytes("UTF-8"));
                gZIPOutputStream.close();
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                return Base64.encodeToString(byteArray, Base64.NO_WRAP);
            }
            return "";
        } catch (Exception e) {
            error = "|ERROR=" + e.getMessage();
            EDebug.l(e, "compress");
        }
        return  error;
    }

    // each header counts as name + ": " + value + CRLF, plus the closing CRLF
    public static int getResponseHeadersSize(HttpURLConnection httpURLConnection) {
        try {
            Iterator<Map.Entry<String, List<String>>> it = httpURLConnection.getHeaderFields().entrySet().iterator();
            int size = 0;
            while (it.hasNext()) {
                Map.Entry<String, List<String>> header = it.next();
                // HttpURLConnection reports the status line under a null key, so skipping null
                // keys leaves the status line out of the count.
                if (header.getKey() != null) {
                    Iterator<String> values = header.getValue().iterator();
                    while (values.hasNext()) {
                        // Example: a single Content-Length header with value 5 adds 14 + 2 + 1 + 2
                        // = 19, and the final + 2 makes 21. These are char counts, not encoded
                        // byte counts.
                        size += header.getKey().length() + 2 + values.next().length() + 2;
                    }
                }
            }
            return size + 2;
        } catch (Exception e) {
            EDebug.l(e, "GetResponseHeadersSize");
            // A failure anywhere yields -1, so callers must treat negative sizes as unknown.
            return -1;
        }
    }

    public static int getRequestHeadersSize(HttpURLConnection httpURLConnection) {
        try {
            // getRequestProperties throws once the connection is open, so this must run before
            // connecting; otherwise the catch returns -1.
            Iterator<Map.Entry<String, List<String>>> it = httpURLConnection.getRequestProperties().entrySet().iterator();
            int size = 0;
            while (it.hasNext()) {
                Map.Entry<String, List<String>> header = it.next();
                for (String value : header.getValue()) {
                    size += header.getKey().length() + 2 + value.length() + 2;
                }
            }
            return size + 2;
        } catch (Exception e) {
            EDebug.l(e, "GetRequestHeadersSize");
            return -1;
        }
    }

    public static String getDnsResolverIp() {
        String empty = "";
        try {
            String body = NetworkIdentity.fetchHttpBody("https://edns.ip-api.com/json", 4096L);
            // A body that lacks the dns key or the ip marker returns an empty string, as does any
            // exception during the fetch.
            if (!body.isEmpty() && body.contains("\"dns\"") && body.contains("\"ip\": \"")) {
                // The 7 skips the marker "ip": " so the value starts right after its opening
                // quote. The end is the last double quote in the whole body, so a body ending with
                // "ip": "X"}} yields X.
                return empty + body.substring(body.lastIndexOf("\"ip\": \"") + 7, body.lastIndexOf("\""));
            }
            return empty;
        } catch (Exception e) {
            EDebug.l(e, "GetDNSResolverIP");
            return empty;
        }
    }
}
