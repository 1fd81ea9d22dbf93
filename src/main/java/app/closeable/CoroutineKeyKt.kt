/*
 * Gives every Sc.c_2 a key property that returns its f() result.
 */
package app.closeable

val Sc.c_2<*>.key: String get() = f()
