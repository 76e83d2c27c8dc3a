/*
 * Kernel version type, built from a major and minor number or parsed from a string after any
 * suffix from the first hyphen on is removed.
 */
package t3.utils.connman.version;

public class KernelVersion extends SemanticVersion{

    public static KernelVersion ofMajorMinor(int major, int minor) {
        return new KernelVersion(major, minor);
    }

    public static KernelVersion parseKernel(String input) {

        String toParse = input;
        // Only the part before the first hyphen is parsed, e.g. 3.1.2-x gives 3, 1, 2; a
        // non-numeric part that remains throws NumberFormatException.
        if(input.contains("-")){
            toParse = input.substring(0,input.indexOf('-'));
        }

        return new KernelVersion(toParse);
    }

    private KernelVersion(int major, int minor) {
        super(major, minor, 0);
    }

    private KernelVersion(String input) {
        super(input);
    }

    @Override
    public String toString() {
        return String.format("KernelVersion(%s)", super.toString());
    }


}
