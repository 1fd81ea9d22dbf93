package p.haeg.adapter;

/**
 * The answer the engine's server gives to an ad's params and ad data requests.
 */
public class GeoEdgeConfig {
}
