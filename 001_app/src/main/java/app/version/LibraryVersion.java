/*
 * Holds a library name and a version with value equality, a fixed-formula hash and a readable
 * toString.
 */
package app.version;

import app.tasks.ActionUtils;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    /**
     * A null version throws NullPointerException with "Null version"; the name is not checked
     * here, though equals and hashCode dereference it.
     */
    public LibraryVersion(String name, String versionName) {
        this.libraryName = name;
        if (versionName != null) {
            this.version = versionName;
            return;
        }
        throw new NullPointerException("Null version");
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion other = (LibraryVersion) obj;
        return this.libraryName.equals(other.libraryName) && this.version.equals(other.version);
    }

    @Override
    public final int hashCode() {
        // Computes (nameHash XOR 1000003) times 1000003, XOR versionHash, with int overflow
        // wrapping; equal pairs hash equally.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LibraryVersion{libraryName=");
        sb.append(this.libraryName);
        sb.append(", version=");
        return ActionUtils.appendTwo(sb, this.version, "}");
    }
}
