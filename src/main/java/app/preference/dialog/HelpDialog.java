/*
 * Adds a Cancel button and a contact-support button to the web-view preference dialog. The support
 * button drafts an email whose subject is the app name plus " Help". The body lists the app name,
 * version name, device maker and model, and Android release. A chooser then lets the user pick a
 * mail app. The web content itself is loaded by the parent class.
 */
package app.preference.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import app.application.BaseApplication;
import app.ui.styles.AdKeys;

public class HelpDialog extends WebViewPreferenceDialog {
    public static HelpDialog newInstance(String key) {
        HelpDialog fragment = new HelpDialog();
        Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onPrepareDialogBuilder(@NonNull final AlertDialog.Builder builder) {
        // The parent's builder setup runs first, so these buttons replace any it set with the same
        // roles.
        super.onPrepareDialogBuilder(builder);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(AdKeys.contact_support, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String subject = getString(AdKeys.app_name) + " Help";
                // Locale.US fixes the formatting whatever the device language. The body ends with
                // two newlines, leaving space below the device details for the user's own text.
                String body = String.format(Locale.US,
                        "Application: %s\nVersion: %s\nDevice: %s\nAndroid version: %s\n\n",
                        getString(AdKeys.app_name),
                        BaseApplication.getInstance().getVersionName(),
                        Build.MANUFACTURER + " " + Build.MODEL,
                        Build.VERSION.RELEASE
                );
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                // The ACTION_SENDTO selector with a bare mailto: URI limits the chooser to email
                // apps. The ACTION_SEND intent still carries the recipient, subject and body
                // extras.
                emailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
                startActivity(Intent.createChooser(emailIntent, subject));
            }
        });
    }
}
