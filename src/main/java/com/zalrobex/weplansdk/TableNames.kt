/*
 * Resolves the table name of an ORMLite entity class from its annotation.
 */
package com.zalrobex.weplansdk

import com.j256.ormlite.table.DatabaseTable

/** The table an ORMLite entity class is stored in. */
object TableNames {
    fun <T> get(clazz: Class<T>): String =
        clazz.getAnnotation(DatabaseTable::class.java)?.tableName?.takeIf { it.isNotEmpty() }
            ?: clazz.simpleName.lowercase()
}

fun <T> Class<T>.tableName(): String = TableNames.get(this)
