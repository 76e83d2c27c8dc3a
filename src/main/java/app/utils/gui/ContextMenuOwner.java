package app.utils.gui;

import java.util.Arrays;
import java.util.Locale;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider that passes on the elements of another provider, keeping only those whose text
 * contains the value of a filter field (case-insensitive).
 */
class ContextMenuOwner implements IStructuredContentProvider {
	private final FilterTextField filterText;
	private final IStructuredContentProvider delegate;

	ContextMenuOwner(FilterTextField filterText, IStructuredContentProvider delegate) {
		this.filterText = filterText;
		this.delegate = delegate;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return filterElements(delegate.getElements(inputElement));
	}

	protected Object[] filterElements(Object[] objects) {
		if (objects == null) {
			return new Object[0];
		}
		if (filterText.isDisposed() || filterText.getFilterValue().isEmpty()) {
			return objects;
		}
		String filter = filterText.getFilterValue().get().toLowerCase(Locale.ROOT);
		return Arrays.stream(objects)
				.filter(o -> o != null && o.toString().toLowerCase(Locale.ROOT).contains(filter))
				.toArray();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		delegate.inputChanged(viewer, oldInput, newInput);
	}

	@Override
	public void dispose() {
		delegate.dispose();
	}
}
