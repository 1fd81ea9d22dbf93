/*
 * Three-state mute flag; Unknown covers a player not yet read.
 */
package p.haeg.adapter;

/**
 * Whether an ad's player is muted, or not yet known.
 */
public enum VolumeState {
    Muted,
    UnMuted,
    Unknown;
}
