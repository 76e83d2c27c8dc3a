/*
 * Adapts a LabelProvider to JFace's ColumnLabelProvider: each of the six lookups (text, image,
 * font, tooltip, background, foreground) asks the wrapped provider first and falls back to the
 * ColumnLabelProvider default only when it returns null. orElseGet makes the fallback lazy, so the
 * default runs only when it is needed.
 */
package app.utils.docsview;

import java.util.Optional;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import t3.utils.table.LabelProvider;

public class DelegatingColumnLabelProvider extends ColumnLabelProvider {
	private LabelProvider provider;

	public DelegatingColumnLabelProvider(LabelProvider provider) {
		this.provider = provider;
	}

	@Override
	public String getText(Object element) {
		// For example, if the provider returns null text for an element, the superclass text is
		// shown instead.
		return Optional.ofNullable(provider.getText(element)).orElseGet(() -> super.getText(element));
	}

	@Override
	public Image getImage(Object element) {
		return Optional.ofNullable(provider.getImage(element)).orElseGet(() -> super.getImage(element));
	}

	@Override
	public Font getFont(Object element) {
		return Optional.ofNullable(provider.getFont(element)).orElseGet(() -> super.getFont(element));
	}

	@Override
	public String getToolTipText(Object element) {
		return Optional.ofNullable(provider.getToolTipText(element)).orElseGet(() -> super.getToolTipText(element));
	}

	@Override
	public Color getBackground(Object element) {
		return Optional.ofNullable(provider.getBackground(element)).orElseGet(() -> super.getBackground(element));
	}

	@Override
	public Color getForeground(Object element) {
		return Optional.ofNullable(provider.getForeground(element)).orElseGet(() -> super.getForeground(element));
	}
}
