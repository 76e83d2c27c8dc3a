package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.options;

/**
 * The masking options that a task builder starts from when its caller passes none.
 */
public class MaskingOptions extends t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.masking.MaskingOptions {
}
