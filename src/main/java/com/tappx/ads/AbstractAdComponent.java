/*
 * Empty abstract layer that adds nothing to BaseAdRequest for its subclasses.
 */
package com.tappx.ads;

public abstract class AbstractAdComponent extends BaseAdRequest {

}
