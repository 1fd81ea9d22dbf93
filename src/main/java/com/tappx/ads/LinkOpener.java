/*
 * Opens links and the app's own store page through Android intents. openUrl hands the URL to a
 * LinkOpenTask run by TaskExecutor: the background step only parses it into a Uri, and
 * onPostExecute routes it by scheme, skipping about: URIs and sending all others to an ACTION_VIEW
 * intent that is started only if some activity resolves it. openStore instead starts a market:
 * intent directly and reports success as a boolean.
 */
package com.tappx.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Link opener.
 */
public class LinkOpener {
    /**
     * Opens URL.
     * @param context Context to launch from.
     * @param url URL to be opened.
     */
    public void openUrl(Context context, String url) {
        TaskExecutor.execute(
                new LinkOpenTask(context), new String[]{url});
    }

    /**
     * Opens the store page of the app's own package.
     * @param context Context to launch from.
     * @param id Not used.
     * @return true Was able to resolve it.
     */
    public boolean openStore(Context context, String id) {
        String pkg = context.getPackageName();
        // Any failure starting the activity, such as ActivityNotFoundException when nothing
        // handles market: links, is reported as false rather than thrown.
        try {
            // Launch the store page.
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }

    /**
     * Link Open Task
     */
    public static final class LinkOpenTask extends AsyncTask<String, Void, Uri> {
        public final Context context;

        /**
         * Link Open Task.
         */
        public LinkOpenTask(Context context) {
            this.context = context;
        }

        public final String normalizeUrl(String url) {
            return url;
        }

        public Uri resolveUri(String ... params) {
            // Only the first parameter is used; a null URL yields a null Uri, which handleResult
            // then ignores.
            String normalizedUrl = normalizeUrl(params[0]);

            if (normalizedUrl == null) {
                return null;
            }

            return Uri.parse(normalizedUrl);
        }

        public final void startIntent(Intent intent) {
            // Starting an activity from a non-Activity context, such as the application context,
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Do our best...
            }
        }

        public final boolean isHttpUri(Uri uri) {
            String scheme = uri.getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        }

        public final boolean isAboutUri(Uri uri) {
            String scheme = uri.getScheme();
            return "about".equalsIgnoreCase(scheme);
        }

        public final void openInExternalApp(Uri uri) {
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            if (DisplayUtils.canResolve(context, i)) {
                startIntent(i);
            }
        }

        public final void openFallback(Uri uri) {
            // Identical to the http path, so every non-about URI ends up in openInExternalApp.
            openInExternalApp(uri);
        }

        public final void handleUri(Uri uri) {
            if (isAboutUri(uri)) {
                // "about" URIs are not opened.
            } else if (isHttpUri(uri)) {
                openInExternalApp(uri);
            } else {
                openFallback(uri);
            }
        }

        public void handleResult(Uri uri) {
            if (uri == null) return;
            handleUri(uri);
        }

        @Override
        public Uri doInBackground(String... params) {
            return resolveUri(params);
        }

        @Override
        public void onPostExecute(Uri uri) {
            handleResult(uri);
        }
    }
}
