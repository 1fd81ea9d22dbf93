/*
 * Plain holder of a user id, client and location, all set once by the constructor and still
 * publicly writable.
 */
package com.bradania.android.sdk.Public.Model;

/**
 * The user part of a server-list request.
 */
public class UserObject {
    public String Id;
    public Client Client;
    public Location Location;

    public UserObject(String id, Client client, Location location) {
        Id = id;
        Client = client;
        Location = location;
    }
}
