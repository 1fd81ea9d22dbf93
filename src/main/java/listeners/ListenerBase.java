package listeners;

/**
 * Base of the small listener objects handed to players.
 */
public abstract class ListenerBase {
}
