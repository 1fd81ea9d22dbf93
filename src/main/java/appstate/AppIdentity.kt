/*
 * Creates a random UUID on first use; nothing stores it, so each process gets a different one.
 */
package appstate

import java.util.UUID

/**
 * This installation's id, made once per process.
 */
object AppIdentity {
    private val id by lazy { UUID.randomUUID().toString() }

    fun getInstallId(): String = id
}
