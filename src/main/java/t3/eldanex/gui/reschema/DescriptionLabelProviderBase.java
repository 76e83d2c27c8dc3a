package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

/**
 * Base of the reschema column label providers whose text is styled; the plain text is that of the
 * styled string.
 */
abstract class DescriptionLabelProviderBase extends ColumnLabelProvider implements IStyledLabelProvider {

	@Override
	public abstract StyledString getStyledText(Object element);

	@Override
	public String getText(Object element) {
		return getStyledText(element).getString();
	}
}
