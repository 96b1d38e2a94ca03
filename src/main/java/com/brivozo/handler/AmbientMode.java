/*
 * Names the twelve ambient states, from NONE through weather, ocean and cave.
 */
package com.brivozo.handler;

public enum AmbientMode {
    NONE, DAY, SAVANNA_DAY, SAVANNA_NIGHT, NIGHT, JUNGLE_DAY, RAIN, THUNDER, DESERT_STORM, WIND, OCEAN, CAVE
}
