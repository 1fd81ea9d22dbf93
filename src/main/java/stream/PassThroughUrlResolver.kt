/*
 * Implements StreamUrlTransformer by returning the stream URL unchanged.
 */
package stream

class PassThroughUrlResolver : StreamUrlTransformer {
    override fun resolve(streamToPlay: String): String = streamToPlay
}
