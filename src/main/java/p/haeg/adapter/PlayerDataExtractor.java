/*
 * Singleton test logger that logs an error through logError when the static player config is
 * non-null.
 */
package p.haeg.adapter;

public final class PlayerDataExtractor extends TestLogger {
    public static final PlayerDataExtractor instance = new PlayerDataExtractor();

    public static PlayerConfig playerConfig;

    public final void checkPlayerDataReceived() {
        if (playerConfig != null)
            instance.logError("ON_AD_PLAYER_DATA_READY did not happened at all, so couldn't extract even object for player extraction!");
    }
}
