/*
 * Three-part version number stored as "major;minor;patch". For example, parse("1;4;2") sets major
 * 1, minor 4 and patch 2, and serialize writes the same string back.
 */
package app.data;

import java.util.ArrayList;

import app.core.AppHelpers;

public final class Version implements Persistable {
    public int major = 0;
    public int minor;
    public int patch;
    public ArrayList entries;

    /**
     * Leaves major at 0.
     */
    public Version(int minor, int patch) {

        this.minor = minor;
        this.patch = patch;
    }

    public Version() {

    }

    @Override
    public final String toString() {
        return this.serialize();
    }

    /**
     * Integer.valueOf throws NumberFormatException for any part that is not an integer.
     */
    public final void parse(String input) {
        String[] parts = AppHelpers.splitString(input, ";");
        this.major = Integer.valueOf(parts[0]);
        this.minor = Integer.valueOf(parts[1]);
        this.patch = Integer.valueOf(parts[2]);
    }

    @Override
    public final String serialize() {
        return this.major + ";" + this.minor + ";" + this.patch;
    }
}
