/*
 * Reflective helpers that copy an entity's ORMLite-annotated fields from another instance and fill
 * them from the current row of an Android Cursor. columnFields collects the annotated fields of
 * the class and of every superclass, made writable, and columnName gives the name each is stored
 * under. Both helpers build on these, so a field gets copy and read support just by carrying
 * DatabaseField.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import android.database.Cursor
import com.j256.ormlite.field.DatabaseField
import java.lang.reflect.Field

/** The ORMLite-stored fields of an entity class and its parents. */
private fun Class<*>.columnFields(): List<Field> =
    generateSequence<Class<*>>(this) { it.superclass }
        .flatMap { it.declaredFields.asSequence() }
        .filter { it.isAnnotationPresent(DatabaseField::class.java) }
        .onEach { it.isAccessible = true }
        .toList()

/**
 * ORMLite's columnName defaults to empty, so the Kotlin field name is used then.
 */
private val Field.columnName: String
    get() = getAnnotation(DatabaseField::class.java).columnName.ifEmpty { name }

/** Copies every stored column but the generated row id from another entity of the same class. */
internal fun <E : Any> E.copyColumnsFrom(other: E) {
    // Generated ids are skipped so the receiver keeps its own row id; other values are assigned as
    // the same references.
    javaClass.columnFields()
        .filterNot { it.getAnnotation(DatabaseField::class.java).generatedId }
        .forEach { it.set(this, it.get(other)) }
}

/**
 * Fills the entity's stored columns from the cursor's current row by column name; columns the row
 * lacks or holds as NULL keep the entity's defaults.
 */
internal fun <E : Any> E.readColumns(cursor: Cursor): E = apply {
    javaClass.columnFields().forEach { field ->
        val index = cursor.getColumnIndex(field.columnName)
        if (index == -1 || cursor.isNull(index)) return@forEach
        when (field.type) {
            String::class.java -> cursor.getString(index)
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(index)
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> cursor.getLong(index)
            // Booleans are stored as integers: 0 reads as false, any other value as true.
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> cursor.getInt(index) != 0
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> cursor.getDouble(index)
            else -> null
        }?.let { field.set(this, it) }
    }
}
