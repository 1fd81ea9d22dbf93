package com.garlano.mytunercustomplayer.exoplayer.exceptions

/**
 * Thrown when a stream URL maps to a content type the player cannot build a source for;
 * [errorCode] is that content type.
 */
class UnsupportedStreamTypeException(val errorCode: Int) : Exception("Unsupported stream type: $errorCode")
