package app.utils.gui;

import java.util.Objects;

import org.eclipse.swt.graphics.Image;

/**
 * A TreeItem2 whose text, image and selectability are provided by an {@link ItemSource}.
 */
public class DelegatingItem extends TreeItem2 {
	/**
	 * Text, image and selectability always come from this source.
	 */
	final ItemSource item;

	/**
	 * @param item the provider of our text, image and selectability
	 * @param parent this item's parent
	 */
	public DelegatingItem(ItemSource item, TreeItem2 parent) {
		super(parent);
		this.item = item;
	}

	@Override
	public String getText() {
		return item.getText();
	}

	@Override
	public Image getImage() {
		return item.getImage();
	}

	@Override
	public boolean isSelectable() {
		return item.isSelectable();
	}

	/**
	 * Equality and hash use only the source, so items over the same source are equal regardless of
	 * parent.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		DelegatingItem other = (DelegatingItem) o;
		return Objects.equals(item, other.item);
	}

	@Override
	public int hashCode() {
		return Objects.hash(item);
	}
}
