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
    public static String compressToBase64(ByteArrayOutputStream byteArrayOutputStream) {
        String str;
        try {
            ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
            GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream2);
            gZIPOutputStream.write(byteArrayOutputStream.toByteArray());
            gZIPOutputStream.close();
            byte[] byteArray = byteArrayOutputStream2.toByteArray();
            byteArrayOutputStream2.close();
            str = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        } catch (Exception e) {
            str = "|ERROR=" + e.getMessage();
            EDebug.l(e, "compress");
        }
        return str;
    }

    public static String decompressFromBase64(String str) {
        String str2;
        try {
            if (str != null && !str.isEmpty()) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT));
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
                return decoded.toString("UTF-8");
            }
            return "";
        } catch (Exception e) {
            str2 = "|ERROR=" + e.getMessage();
            EDebug.l(e, "decompress");
        }
        return  str2;
    }

    public static String compressString(String str) {
        String str2;
        try {
            if (str != null && !str.isEmpty()) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                gZIPOutputStream.write(str.getBytes("UTF-8"));
                gZIPOutputStream.close();
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                return Base64.encodeToString(byteArray, Base64.NO_WRAP);
            }
            return "";
        } catch (Exception e) {
            str2 = "|ERROR=" + e.getMessage();
            EDebug.l(e, "compress");
        }
        return  str2;
    }

    // each header counts as name + ": " + value + CRLF, plus the closing CRLF
    public static int getResponseHeadersSize(HttpURLConnection httpURLConnection) {
        try {
            Iterator<Map.Entry<String, List<String>>> it = httpURLConnection.getHeaderFields().entrySet().iterator();
            int i = 0;
            while (it.hasNext()) {
                Map.Entry<String, List<String>> next = it.next();
                if (next.getKey() != null) {
                    Iterator<String> it2 = next.getValue().iterator();
                    while (it2.hasNext()) {
                        i += next.getKey().length() + 2 + it2.next().length() + 2;
                    }
                }
            }
            return i + 2;
        } catch (Exception e) {
            EDebug.l(e, "GetResponseHeadersSize");
            return -1;
        }
    }

    public static int getRequestHeadersSize(HttpURLConnection httpURLConnection) {
        try {
            Iterator<Map.Entry<String, List<String>>> it = httpURLConnection.getRequestProperties().entrySet().iterator();
            int i = 0;
            while (it.hasNext()) {
                Map.Entry<String, List<String>> next = it.next();
                for (String str : next.getValue()) {
                    i += next.getKey().length() + 2 + str.length() + 2;
                }
            }
            return i + 2;
        } catch (Exception e) {
            EDebug.l(e, "GetRequestHeadersSize");
            return -1;
        }
    }

    public static String getDnsResolverIp() {
        String str = "";
        try {
            String str2 = NetworkIdentity.fetchHttpBody("https://edns.ip-api.com/json", 4096L);
            if (!str2.isEmpty() && str2.contains("\"dns\"") && str2.contains("\"ip\": \"")) {
                return str + str2.substring(str2.lastIndexOf("\"ip\": \"") + 7, str2.lastIndexOf("\""));
            }
            return str;
        } catch (Exception e) {
            EDebug.l(e, "GetDNSResolverIP");
            return str;
        }
    }
}
