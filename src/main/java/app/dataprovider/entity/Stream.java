/*
 * Stream row for a radio, holding an encoded URL, position, bitrate, quality and a JSON list of
 * parameters. decodeUrl turns encodedUrl into plain text in three steps: Base64 decode, XOR each
 * byte with a character picked from a fixed string, then Base64 decode that result again.
 * getParameters parses paramsJson into an unmodifiable list of key/value entries. attach stores a
 * DaoSession and the stream DAO taken from it; both are transient.
 */
package app.dataprovider.entity;

import com.garlano.mytuner.dataprovider.db.greendao.GDAOStreamDao;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stream implements Serializable {

    public Long streamId;
    public Long radio;
    public String encodedUrl;
    public Long position;
    public Long bitrate;
    public Long quality;
    public String paramsJson; // JSON: [{"key": String, "value": String}, ...]

    public transient DaoSession daoSession;

    public Stream(Long streamId, String encodedUrl, Long position, Long bitrate, Long quality, String paramsJson) {
        this.streamId = streamId;
        this.encodedUrl = encodedUrl;
        this.position = position;
        this.bitrate = bitrate;
        this.quality = quality;
        this.paramsJson = paramsJson;
    }

    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getStreamDao() : null;
    }

    public String decodeUrl() {
        byte[] encrypted = android.util.Base64.decode(getEncodedUrl(), 0);

        // Start position in the constant string, kept below 1024; quality and streamId are unboxed
        // here, so both must be non-null. Example: quality 2 and streamId 10 give |6 + 50| % 1024
        // = 56.
        int index = (int) (Math.abs(quality * 3 + streamId * 5) % 1024);
        // One XOR value in 0–255 applied to every picked character; streamId 10 gives 110 % 256 =
        // 110.
        int key = (int) (Math.abs(streamId * 11) % (1 << 8));

        // Step between picked characters; quality 2 and streamId 10 give 8, so positions run 56,
        // 64, 72. When quality equals streamId the step is 0 and every byte uses the same
        // character.
        int offset = (int) (Math.abs(quality - streamId) % 1024);
        String obfuscatedKey = "EjM93GIyMehKgi8ZZW8NZiee6WfOoadlH6vmBfXMNUehIazzpXaJBJxEAOAdF4d5mJd6Dn8tmoSSNFUATnMl206Ro3zxrqKq9uHaKp1ZQuiG42GKcMVwIvvODRbGIxsfAIgUkfVv2rjZYkDCpJAHzShCBibvzXSIgvptQsW3cqsyH8vhUjlSfxhtOMSSl2F4f4zpLg7zxMEcuxWIbJKS4WkeYt7yP2xEopf55zUfpdH6tAzPwmXA0HD7D2KAc0QLPoo7kr2OJ7GILek9yH73EBXIL1FVEZ42czXqp7cESITtPuCyLVAUR4dJ6snfGUHdvpBb4RYqVEmgyicMHnW03kJfXCCzHgxHWJQk1nYVlJTpJQzYKdD1f1hPHYV1Ux3bKAn1FbbNqmy8pEIMdxpcXFEcKNKMOgoaTO4zN1unxCPXAQ2p4pSR5j7GSc2Q1RDRQVAageQYOfEFXgCObaazXYNu3LDC4a4nPVxyKABGaXqAq1ndKqDwbKnZBCvasE71WYI0sPIkpVAcUpfsM6VKY6miJc3Ua8EuJMYSSBUqce4O3yGOpKtUqvWEtHOtFJNlxjNM7fulrjkFxhc5fCaAfSwJ8jyrDQi3p0yqvQpuHXrd3LvEEwdKpTK0pu8oEO8MkJ5FRLq1TZXVg0WPBuwmAtdBspXLWE3cERyf2bA6Om1VvIvOeVXvPFzbqLeb67VjL4P1VvK2SOWAqZfkHmCK0Q6s7vn0yfI2E1mKC92ysDjQGz8wja4R65LkjLQHOgTjL65P1cTCKI9G0Lctz9lof3t5QlRGWqKnGxRNWR3VhfsEf1jWsBmLaEGvYg9WJqeTIGndZ4DPiG2bfG97xOGj3a8RCN5qXa6b2WDm7DzI752lOQykcSdrtkJTAgO6TWwsJDsSUIWbu7ptdeDrG7yaMbKJvt5xlkjWEYpHJ89p7WgO4zcRmyJxp3L3HHiVNXJtehN26gDFrymp2KMJRwydPnJoNrxqrSk5J7cBbuAYXYnO5OJss0oUsnW7AHWIF4iq";

        String decodedUrl = "";

        int keyLength = encrypted.length;

        for (int i = 0; i < keyLength; ++i) {
            int keyChar = ((int) obfuscatedKey.charAt(index) ^ key);
            // Masking with 0xFF turns the signed byte into 0–255 before the XOR.
            int encryptedChar = (encrypted[i] & 0xFF);

            char decryptedChar = (char) (keyChar ^ encryptedChar);
            decodedUrl += decryptedChar;

            index += offset;
            // Keeps the position below 1024, e.g. 1020 + 8 wraps to 4.
            if (index >= 1024) {
                index %= 1024;
            }
        }

        // The XOR output is itself Base64 text, so it is decoded again; new String uses the
        // platform default charset.
        encrypted = android.util.Base64.decode(decodedUrl, 0);
        decodedUrl = new String(encrypted);

        return decodedUrl;
    }

    public Long getStreamId() {
        return streamId;
    }

    public void setStreamId(Long streamId) {
        this.streamId = streamId;
    }

    /**
     * Parses paramsJson column and returns a List of parameters
     *
     * @return immutable List of Stream parameters
     */
    public List<Map.Entry<String, String>> getParameters() {
        final String json = getParamsJson();
        // Null or empty text returns the shared empty list without parsing.
        if (json == null || json.isEmpty()) {
            return Collections.emptyList();
        }
        try {
            JSONArray array = new JSONArray(json);
            List<Map.Entry<String, String>> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // Array elements that are not JSON objects are skipped instead of failing the
                // parse.
                JSONObject child = array.optJSONObject(i);
                if (child == null) {
                    continue;
                }
                String key = child.optString("key", null);
                String value = child.optString("value", null);
                // Entries missing either field are dropped; order and duplicate keys from the JSON
                // are kept.
                if (key == null || value == null) {
                    continue;
                }
                list.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
            }
            return Collections.unmodifiableList(list);
        } catch (JSONException e) {
            // Callers get the same empty list as for an empty column and cannot tell the two
            // apart.
            e.printStackTrace();
            // If the JSON is malformed return empty list
            return Collections.emptyList();
        }
    }

    public String getParamsJson() {
        return paramsJson;
    }

    public Long getBitrate() {
        return bitrate;
    }

    public Long getQuality() {
        return quality;
    }

    public Long getPosition() {
        return position;
    }

    public String getEncodedUrl() {
        return this.encodedUrl;
    }

    public transient GDAOStreamDao myDao;
}
