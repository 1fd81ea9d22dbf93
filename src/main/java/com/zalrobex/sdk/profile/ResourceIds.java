/*
 * Has no members, and the private constructor blocks instantiation.
 */
package com.zalrobex.sdk.profile;

public final class ResourceIds {
    private ResourceIds() {
    }
}
