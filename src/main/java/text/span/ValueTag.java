/*
 * Immutable pair of a tag string and an int position.
 */
package text.span;

public final class ValueTag {

	public final String tag;
	public final int position;

	public ValueTag(final String tag, final int position) {
		this.tag = tag;
		this.position = position;
	}
}
