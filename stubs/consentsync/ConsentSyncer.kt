// Stand-in for a consent sync SDK, which is not part of this build: the calls do nothing.
package consentsync

object ConsentSyncer {
    fun syncStatus(context: android.content.Context, status: String) {}

    fun syncFailure(context: android.content.Context, fromUser: Boolean) {}
}
