package app.rulesfile;

import app.core.AppHelpers;

/**
 * Reads the header of a rules file.
 */
public final class RulesFileParser {
    /** The number in the file's <Version> tag; a file without one is version 0. */
    public static int getVersion(String rulesFile) {
        String version = AppHelpers.substringBetween("<Version>", "</Version>", rulesFile);
        return version == null ? 0 : Integer.parseInt(version.trim());
    }
}
