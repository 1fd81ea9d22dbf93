/*
 * Wraps one UserObject so that it serializes under the key User.
 */
package com.bradania.android.sdk.Public.Model;

/**
 * Body of a server-list request: {"User": {...}}.
 */
public class UserObjectWrapper {
    public UserObject User;

    public UserObjectWrapper(UserObject user) {
        User = user;
    }
}
