// Stand-in for UMP's ConsentForm (UMP is not served here): it has no UI, so showing it is dismissed
// at once without an answer and the consent status stays as it was.
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    ConsentForm() {
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
