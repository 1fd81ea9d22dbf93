package app.background

/**
 * A parsed record of the location SDK ([KeyValueRecord], [MapRecord]).
 */
interface Record
