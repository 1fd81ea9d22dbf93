/*
 * A callback told, as a boolean, whether a connection-issue report was sent.
 */
package com.bradania.android.sdk.Public;

/**
 * Receives whether a reported connection issue was delivered.
 */
public interface IReportConnectionIssue {
    void onResult(boolean sent);
}
