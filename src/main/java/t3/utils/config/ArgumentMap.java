package t3.utils.config;

import java.util.HashMap;

/**
 * The named objects (parent composite, main window, ...) that a saved tab is rebuilt with.
 */
public class ArgumentMap extends HashMap<String, Object> {
}
