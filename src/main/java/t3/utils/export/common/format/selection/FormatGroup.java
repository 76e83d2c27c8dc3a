package t3.utils.export.common.format.selection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * The list of format choices of a wizard page; at most one of its {@link FormatOption}s is
 * selected at a time.
 */
public class FormatGroup extends Composite {

	private final List<FormatOption> options = new ArrayList<>();

	public FormatGroup(Composite parent, int style) {
		super(parent, style);
	}

	void register(FormatOption option) {
		options.add(option);
	}

	/** Marks the option as the selected one and clears the others. */
	void select(FormatOption selected) {
		for (FormatOption option : options) {
			if (option != selected && option.isSelected()) {
				option.setSelected(false);
				option.updateSelectionStyle();
			}
		}
	}
}
