/*
 * Setting that Logger checks before it writes any output.
 */
package com.lorrivia.xgen.core.drm.licensing;

public enum DebugMode {

    ON,
    OFF,
}
