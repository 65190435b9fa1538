/*
 * Parses a four-part dotted version string into four integers and compares it part by part against
 * another version string. Each comparison builds a second BackendVersion from the target text.
 */
package si.valrinia.next.mobile.common.misc;

public class BackendVersion {

    int major;
    int minor;
    int build;
    int revision;

    public BackendVersion(String versionString) {
        // The pattern "[.]" matches a literal dot; a bare "." would be a regex matching any
        // character. Input with fewer than four parts throws ArrayIndexOutOfBoundsException, parts
        // after the fourth are ignored, and a non-numeric part throws NumberFormatException.
        String[] split = versionString.split("[.]");
        major = Integer.parseInt(split[0]);
        minor = Integer.parseInt(split[1]);
        build = Integer.parseInt(split[2]);
        revision = Integer.parseInt(split[3]);
    }

    public boolean IsGreaterOrEquals(String targetString) {
        BackendVersion targetVersion = new BackendVersion(targetString);
        if (major > targetVersion.major) return true;
        if (major < targetVersion.major) return false;
        if (minor > targetVersion.minor) return true;
        if (minor < targetVersion.minor) return false;
        if (build > targetVersion.build) return true;
        if (build < targetVersion.build) return false;
        if (revision > targetVersion.revision) return true;
        if (revision < targetVersion.revision) return false;
        return true;
    }
}
