/*
 * Version type built only from its three parts, whose toString wraps the dotted form in the class
 * name.
 */
package t3.utils.connman.version;

public class Robo3TConfigVersion extends SemanticVersion{

    public static Robo3TConfigVersion of(int major, int minor, int revision) {
        return new Robo3TConfigVersion(major, minor, revision);
    }

    private Robo3TConfigVersion(int major, int minor, int revision) {
        super(major, minor, revision);
    }

    @Override
    public String toString() {
        return String.format("Robo3TConfigVersion(%s)", super.toString());
    }

}
