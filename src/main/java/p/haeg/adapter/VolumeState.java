package p.haeg.adapter;

/**
 * Whether an ad's player is muted.
 */
public enum VolumeState {
    Muted,
    UnMuted;
}
