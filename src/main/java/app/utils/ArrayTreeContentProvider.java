/*
 * Gives a JFace tree viewer a flat list: the viewer input, cast to a TreeItem2 array, becomes the
 * top-level elements, and no element has children or a parent.
 */
package app.utils;

import java.util.Objects;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.sharing.TreeModel;
import app.utils.gui.TreeItem2;

class ArrayTreeContentProvider implements ITreeContentProvider {

  ArrayTreeContentProvider(TreeModel model) {
    this.model = model;
  }

  final TreeModel model;

  @Override
  public Object[] getElements(Object inputElement) {
    // A null input gives an empty array, and any input that is not a TreeItem2 array fails the
    // cast.
    return Objects.requireNonNullElseGet((TreeItem2[]) inputElement, () ->
        new Object[] {});
  }

  @Override
  public Object[] getChildren(Object parentElement) {
    return new Object[] {};
  }

  @Override
  public Object getParent(Object element) {
    return null;
  }

  @Override
  public boolean hasChildren(Object element) {
    return false;
  }
}
