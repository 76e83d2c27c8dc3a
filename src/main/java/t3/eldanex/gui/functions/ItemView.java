package t3.eldanex.gui.functions;

import java.util.List;

/**
 * A view that lists the stored functions of a database, from which the connection tree removes the
 * functions selected in it.
 */
public interface ItemView {

    /** Reloads the functions from the server. */
    void refresh();

    /** Removes the named functions from the database and from the view. */
    void removeItems(List<String> names);
}
