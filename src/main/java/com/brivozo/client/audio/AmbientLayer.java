/*
 * Names the independent ambient sound channels, each playing separately.
 */
package com.brivozo.client.audio;

public enum AmbientLayer {
    ENVIRONMENT,
    WEATHER,
    OCEAN,
    VILLAGE
}
