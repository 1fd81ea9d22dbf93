/*
 * The kinds of holder that a step in a cached field path may pass through.
 */
package com.appharbr.sdk.utils;

/**
 * How one step of a cached field path holds the next object.
 */
public enum CachedFieldType {
    REGULAR,
    WEAKREFERENCE,
    ATOMICREFERENCE,
    PROXY,
    COLLECTION,
    MAP_VALUE,
    OBJECT_ARRAY
}
