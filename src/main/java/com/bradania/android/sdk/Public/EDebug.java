/*
 * Static debug logger. Every l overload formats its input, turns a throwable into stack-trace
 * text, and passes the result on to l(String), where messages stop. A file and a lazily opened
 * writer are shared between writeToLogFile, which appends lines stamped with time, process and
 * thread IDs, and sendLogFiles. sendLogFiles shows a multi-choice dialog of the files in the log
 * file's folder and shares the chosen ones through a FileProvider chooser.
 */
package com.bradania.android.sdk.Public;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import java.util.HashSet;

/**
 * EDebug - Supports debugging
 */
public final class EDebug {
    private static final String TAG = "MAIN_LOG";
    public static final String VISIBLE_LOG_TAG = "BRADANIA_SDK_LOG";

    /**
     * Opened by writeToLogFile on first write in append mode and then kept open across calls. file
     * is its target, and file's parent folder is the one that sendLogFiles lists.
     */
    private static FileWriter fileWriter;
    private static File file;

    private static final int chunkSize = 1024 * 2;

    @SuppressWarnings("UnusedDeclaration")
    public interface OLog {
        void l(String msg);
    }

    public static OLog outLog;

    public static synchronized void l(String txt, Object... args) {
        // String.format with Locale.US runs only when arguments are given, so a message passed
        // with no arguments keeps any % characters as they are.
        String msg = (args != null && args.length > 0) ? String.format(Locale.US, txt, args) : txt;
        l(msg);
    }

    public static synchronized void l(Throwable tr, String txt, Object... args) {
        if (tr != null) {
            // The stack trace goes out as its own message, before the text.
            l(getStackTraceString(tr));
        }
        l(txt, args);
    }

    public static synchronized void l(Throwable tr, String msg) {
        if (tr != null) {
            l(getStackTraceString(tr));
        }
        l(msg);
    }

    public static synchronized void l(Throwable tr) {
        l(getStackTraceString(tr));
    }

    public static synchronized void l(String msg) {
        // Log output is disabled; messages are discarded
        if (msg == null || msg.isEmpty()) {
            return;
        }
    }

    public static void initWritableLogs(Context ctx) {
    }

    /**
     * Each file must lie under a path that the FileProvider registered with this authority
     * exposes, otherwise getUriForFile throws and the catch logs it. Directories are skipped, so
     * the share intent can carry fewer URIs than files chosen.
     */
    private static void _sendLogFiles(final Activity activity, List<File> filesList) {
        try {
            ArrayList<Uri> uris = new ArrayList<Uri>();

            if (filesList == null || filesList.isEmpty()) {
                // runOnUiThread makes the toast show on the main thread whatever thread the caller
                // is on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,
                                "No selected log files", Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }

            for (File f : filesList) {
                if (f.isFile()) {
                    Uri u = FileProvider.getUriForFile(activity,
                            "com.bradania.android.sdk.logs.provider", f);
                    uris.add(u);
                }
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("vnd.android.cursor.dir/email");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "SDK logs");
            activity.startActivity(Intent.createChooser(shareIntent, "SDK Logs"));

        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    public static void sendLogFiles(final Activity activity) {
        try {
            // Nothing is shown until a log file has been set.
            if (file == null) {
                EDebug.l("@ file == null Init writable EDebug before using!");
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Set a title for alert dialog
            builder.setTitle("Choose files");

            // Every entry in the log file's folder is offered, including files other than the
            // current log. If listFiles returns null, the loop throws and the outer catch absorbs
            // it.
            final File[] files = file.getParentFile().listFiles();
            ArrayList<String> listItems = new ArrayList<String>();
            for (File ff : files) {
                listItems.add(ff.getName());
            }

            CharSequence[] stringArray = listItems.toArray(new CharSequence[listItems.size()]);

            // Checked positions are kept in a HashSet, so the files are shared in set iteration
            // order, not in list order.
            final Set<Integer> selectedIndices = new HashSet<>();

            builder.setMultiChoiceItems(stringArray, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        selectedIndices.add(which);
                    } else {
                        selectedIndices.remove(which);
                    }
                }
            });

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<File> selectedFiles = new ArrayList<File>();
                    for (Integer i : selectedIndices) {
                        selectedFiles.add(files[i]);
                    }
                    _sendLogFiles(activity, selectedFiles);
                }
            });

            builder.setNegativeButton("Cancel", null);

            // Create the alert dialog and show it
            builder.create().show();
        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    public static void setSDKUserID(String userID) {
    }

    /**
     * Each line holds the timestamp, a bracketed build tag, pid, tid and the message, and ends
     * with a newline. Write failures go to printStackTrace rather than to l.
     */
    private static synchronized void writeToLogFile(String mLog) {
        if (file == null) {
            return;
        }
        String stInfo = "pid:" + Process.myPid() + " tid:" + Process.myTid() + " | " + mLog;
        String mData;
        String timeStamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.US).format(new Date());
        try {
            mData = timeStamp + ":[4.2.245]" + ":" + stInfo + "\n";
            if (!file.exists()) {
                file.createNewFile();
            }
            if (fileWriter == null) {
                fileWriter = new FileWriter(file, true);
            }
            fileWriter.write(mData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns tr's full stack trace as a string; tr must be non-null.
     */
    public static String getStackTraceString(Throwable tr) {
        StringWriter errors = new StringWriter(256);
        PrintWriter pw = new PrintWriter(errors, false);
        tr.printStackTrace(pw);
        pw.flush();
        return errors.toString();
    }
}
