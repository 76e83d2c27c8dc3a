/*
 * Lets callers ask for the single data masking unit currently selected.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public interface SelectedUnitSource {

	DataMaskingModel getSelectedUnit();
}
