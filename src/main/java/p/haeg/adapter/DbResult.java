/*
 * The two possible results of a database write: a row inserted, or a failure.
 */
package p.haeg.adapter;

/**
 * Outcome of a write to the engine's database.
 */
public enum DbResult {
    INSERTED,
    FAILED
}
