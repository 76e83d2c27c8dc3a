package t3.utils.export;

import java.util.Map;

/**
 * Where an import reads its documents from or an export writes them to.
 */
public interface DataLocation {

    String getType();

    Map toMap();
}
