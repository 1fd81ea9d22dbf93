/*
 * A Serializable RuleSet subtype that adds no members of its own.
 */
package com.tappx.ads;

import java.io.Serializable;

public class PlayerType extends RuleSet implements Serializable {
}
