package p.haeg.adapter;

/**
 * Debug configuration fetched by DebugConfigRequest, handed to the request's callback.
 */
public class DebugConfig {
}
