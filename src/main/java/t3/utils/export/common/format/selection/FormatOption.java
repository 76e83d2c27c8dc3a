package t3.utils.export.common.format.selection;

import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * One choice of a {@link FormatGroup}: a radio button with the format's title, its detail and
 * hint below. Picking it runs the listeners given to {@link #onSelected}.
 */
public class FormatOption extends Composite {

	private final FormatGroup group;
	private final Button radio;
	private final Label title;

	public FormatOption(FormatGroup group, FormatDescription description) {
		super(group, SWT.NONE);
		this.group = group;
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		radio = new Button(this, SWT.RADIO);
		radio.setText(description.getTitle());
		title = new Label(this, SWT.WRAP);
		title.setText(description.getExtra() == null ? "" : description.getExtra());
		GridData indent = new GridData(SWT.FILL, SWT.CENTER, true, false);
		indent.horizontalIndent = 20;
		title.setLayoutData(indent);
		if (description.getHint() != null && !description.getHint().isEmpty()) {
			Label hint = new Label(this, SWT.WRAP);
			hint.setText(description.getHint());
			hint.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
			GridData hintData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			hintData.horizontalIndent = 20;
			hint.setLayoutData(hintData);
		}
		radio.addListener(SWT.Selection, e -> {
			if (radio.getSelection()) {
				group.select(this);
				updateSelectionStyle();
			}
		});
		group.register(this);
	}

	/** Runs the consumer with this option each time the user picks it. */
	public void onSelected(Consumer<FormatOption> listener) {
		radio.addListener(SWT.Selection, e -> {
			if (radio.getSelection()) {
				listener.accept(this);
			}
		});
	}

	public boolean isSelected() {
		return radio.getSelection();
	}

	public void setSelected(boolean selected) {
		radio.setSelection(selected);
		if (selected) {
			group.select(this);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		radio.setEnabled(enabled);
		title.setEnabled(enabled);
	}

	/** Shows the title of the selected option in bold. */
	public void updateSelectionStyle() {
		radio.setFont(isSelected() ? JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT) : null);
		requestLayout();
	}
}
