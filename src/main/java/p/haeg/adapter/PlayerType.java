/*
 * Player kinds with int codes: UNKNOWN is -1, JSON 1, VAST 2, MRAID 3.
 */
package p.haeg.adapter;

public enum PlayerType {
    UNKNOWN(-1), JSON(1), VAST(2), MRAID(3);

    public final int value;

    PlayerType(int value) {
        this.value = value;
    }

}
