package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.command;

/**
 * Base of the commands that a data masking run executes; the usage log counts them by their
 * concrete class.
 */
public abstract class DataMaskingCommand {
}
