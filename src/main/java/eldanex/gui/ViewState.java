package eldanex.gui;

/**
 * Connection tree state read back at startup, from which the tree's restore constructor rebuilds
 * the open connections.
 */
public class ViewState extends TreeState {

    private static final long serialVersionUID = 1L;
}
