/*
 * Carries the configuration id. The field is boxed but set from an int, so this constructor never
 * leaves it null.
 */
package com.bradania.android.sdk.Public.Model;

/**
 * The SDK client as sent to the servers: the configuration id in use.
 */
public class Client {
    public Integer ConfigId;

    public Client(int configId) {
        ConfigId = configId;
    }
}
