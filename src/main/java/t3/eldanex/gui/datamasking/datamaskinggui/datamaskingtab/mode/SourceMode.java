package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.mode;

/**
 * How the documents of a masking source are read; the mode combo lists the modes in this order.
 */
public enum SourceMode {
    DEFAULT
}
