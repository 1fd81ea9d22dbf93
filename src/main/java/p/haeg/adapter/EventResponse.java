package p.haeg.adapter;

/**
 * Answer to an event report POST, handed to the request's callback.
 */
public class EventResponse {
}
