package com.tappx.ads;

import java.io.Serializable;

/**
 * End card shown after the video.
 */
public class EndCard implements Serializable {
}
