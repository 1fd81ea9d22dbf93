/*
 * BaseRequest subtype with no added behavior; it only passes its Response to the superclass.
 */
package com.tappx.ads;

public class DefaultRequest extends BaseRequest {

    public DefaultRequest(Response acti) {
        super(acti);
    }

}
