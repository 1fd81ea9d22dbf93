/*
 * Lets IndexedCollection be walked position by position, over its keys or over its values.
 */
package app.indexed

fun IndexedCollection.keyIterator(): IntIterator =
    object : IntIterator() {

        var index = 0

        override fun hasNext(): Boolean = index < size()

        override fun nextInt(): Int = keyAt(index++)
    }

/**
 * As an operator, this lets a for loop run over an IndexedCollection.
 */
operator fun IndexedCollection.iterator(): Iterator<Any?> =
    object : Iterator<Any?> {

        var index = 0

        override fun hasNext(): Boolean = index < size()

        override fun next(): Any? = valueAt(index++)
    }
