/*
 * Serializable pair of a string key and a string value; the no-argument constructor leaves both
 * null for the setters or public fields to fill, while the other constructor sets both.
 */
package app.dataprovider.entity;

import java.io.Serializable;

public class KeyValue implements Serializable {

    public String key;
    public String value;

    public KeyValue() {
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
