/*
 * Pairs an EnricherKey with a no-argument function yielding its value.
 */
package p.haeg.adapter

data class DataEnricherParams(
    val type: EnricherKey,
    val function: Function0<Any?>,
)
