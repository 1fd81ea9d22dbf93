/*
 * Copies the IAB consent keys from the app's default shared preferences into a JSON object and
 * loads the SDK's own saved consent state. The constructor first takes a snapshot of five keys
 * into consentJson. It then registers a listener that rewrites one entry whenever that key
 * changes, so the JSON keeps up with later edits. Last, it reads the state, wording, timestamp and
 * changed flag from the private "io.display.sdk" preferences file.
 */
package io.display.sdk.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentIManager {
    // Current consent state
    public ConsentState consentState;
    public String consentWording;
    public long lastChangeTime;
    public boolean consentChanged;

    public SharedPreferences defaultPrefs;
    public SharedPreferences sdkPrefs;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; without
     * this reference the listener could be garbage collected and updates would silently stop.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    /**
     * Created inline so the constructor's puts have a target; its keys use the same names as the
     * preference keys they mirror.
     */
    public JSONObject consentJson = new JSONObject();

    public ConsentIManager(Context context) {
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // Absent preferences fall back to false or an empty string, so an unset key still
            // produces an entry.
            consentJson.put(
                    "IABConsent_CMPPresent",
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IABConsent_CMPPresent", false)
            );
            consentJson.put(
                    "IABConsent_SubjectToGDPR",
                    PreferenceManager.getDefaultSharedPreferences(context).getString("IABConsent_SubjectToGDPR", "")
            );
            consentJson.put(
                    "IABConsent_ConsentString",
                    PreferenceManager.getDefaultSharedPreferences(context).getString("IABConsent_ConsentString", "")
            );
            consentJson.put(
                    "IABConsent_ParsedPurposeConsents",
                    PreferenceManager.getDefaultSharedPreferences(context).getString("IABConsent_ParsedPurposeConsents", "")
            );
            consentJson.put(
                    "IABConsent_ParsedVendorConsents",
                    PreferenceManager.getDefaultSharedPreferences(context).getString("IABConsent_ParsedVendorConsents", "")
            );
        } catch (JSONException e) {
            // A failure is only logged; entries already put before it stay in the object.
            Log.e("io.display.sdk.consent", e.getLocalizedMessage());
        }

        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // The null check matters because a switch on a null String throws
                // NullPointerException; notifications from any other preferences instance are
                // ignored too.
                if (!prefs.equals(defaultPrefs) || key == null)
                    return;

                try {
                    // Only the five IAB keys update the JSON; any other key matches no case and
                    // changes nothing.
                    switch (key) {
                        case "IABConsent_CMPPresent":
                            consentJson.put(
                                    "IABConsent_CMPPresent",
                                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IABConsent_CMPPresent", false)
                            );
                            break;
                        case "IABConsent_SubjectToGDPR":
                            consentJson.put(
                                    "IABConsent_SubjectToGDPR",
                                    PreferenceManager.getDefaultSharedPreferences(context).getString("IABConsent_SubjectToGDPR", "")
                            );
                            break;
                        case "IABConsent_ConsentString":
                            consentJson.put(
                                    "IABConsent_ConsentString",
                                    PreferenceManager.getDefaultSharedPreferences(context).getString("IABConsent_ConsentString", "")
                            );
                            break;
                        case "IABConsent_ParsedPurposeConsents":
                            consentJson.put(
                                    "IABConsent_ParsedPurposeConsents",
                                    PreferenceManager.getDefaultSharedPreferences(context).getString("IABConsent_ParsedPurposeConsents", "")
                            );
                            break;
                        case "IABConsent_ParsedVendorConsents":
                            consentJson.put(
                                    "IABConsent_ParsedVendorConsents",
                                    PreferenceManager.getDefaultSharedPreferences(context).getString("IABConsent_ParsedVendorConsents", "")
                            );
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("io.display.sdk.consent", e.getLocalizedMessage());
                }
            };
        };
        // Registered after the snapshot, so changes made from here on refresh single entries.
        defaultPrefs.registerOnSharedPreferenceChangeListener(listener);

        // A separate private file from the default preferences watched above.
        sdkPrefs = context.getSharedPreferences("io.display.sdk", Context.MODE_PRIVATE);
        String consentStateStr = sdkPrefs.getString("consentState", "UNKNOWN");
        ConsentState consentStateTmp;
        // valueOf throws IllegalArgumentException for a name that matches no constant, so
        // unrecognised stored text becomes UNKNOWN, as does a missing key through the default.
        try {
            consentStateTmp = ConsentState.valueOf(consentStateStr);
        } catch (IllegalArgumentException e) {
            consentStateTmp = ConsentState.UNKNOWN;
        }
        consentState = consentStateTmp;
        consentWording = sdkPrefs.getString("consentWordingChanged", "");
        // 0 when no change time was ever stored.
        lastChangeTime = sdkPrefs.getLong("consentLastChangeTs", 0);
        consentChanged = sdkPrefs.getBoolean("consentChanged", false);
    }
}
