/*
 * Lists the work modes and keeps one current mode for the whole process, which starts as
 * JobScheduler.
 */
package com.zalrobex.weplansdk

/** How the SDK gets its sampling time; the job scheduler is the one mode the SDK runs in. */
enum class WorkMode(private val value: String) {
    JobScheduler("JobScheduler");

    fun getValue(): String = value

    companion object {
        /**
         * Volatile, so a mode set on one thread is seen by getCurrent on any other.
         */
        @Volatile
        private var current: WorkMode = JobScheduler

        fun setCurrent(workMode: WorkMode) {
            current = workMode
        }

        fun getCurrent(): WorkMode = current
    }
}
