package app.background

data class UpdateRequest(
    val startTime: Long,
    val rate: Float,
    val count: Int,
    val duration: Long,
    val endTime: Long,
    val code: Int?,
    val total: Long?
) {
    /**
     * Uses Any.toString, so the string shows class name and hash, never field values.
     */
    override fun toString() = super.toString()
}
