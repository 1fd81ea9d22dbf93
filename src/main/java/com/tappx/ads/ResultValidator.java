/*
 * Checks a value against a remote endpoint by appending it to a fixed decoded prefix and fetching
 * the result through ResponseBundle. The value is valid only if the returned HTML field is exactly
 * "1" after trimming. buildUrl returns the same prefixed string without fetching anything.
 */
package com.tappx.ads;

public class ResultValidator {
    public ResultValidator() {
    }

    /**
     * Lets a missing field count as the fallback instead of failing on null.
     */
    private String stringOrDefault(CharSequence chars, String fallback) {
        if( chars != null ) {
            return chars.toString();
        }
        else {
            return fallback;
        }
    }

    public String buildUrl(String url) {
        return addPrefix(url);
    }

    private String getPrefix() {
        return Decryptor.decrypt("wB98799JR2eOU8JQBj+AirJiMR1odQqWWeVt5DvdwLDbO/6GMnE3dISVriMmbsHg");
    }

    private String addPrefix(String str) {
        return getPrefix() + str;
    }

    public boolean isValid(String url) {
        final String procesed =  addPrefix(url);

        ResponseBundle response = ResponseBundle.fetch(procesed);
        String value = stringOrDefault(response.getCharSequence("HTML"), "");
        // Surrounding whitespace is ignored, but any other content, including an empty or absent
        // body, makes the result false.
        final boolean ok = value.trim().equals("1");
        if( ok ) {
            Logger.log("ti->ok");
        }
        else {
            Logger.log("ti->ko");
        }
        return ok;
    }
}
