/*
 * Shows a NamedItem's name, or a prompt when the name is empty, and blank text for any other
 * element.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ConnectionNameLabelProvider extends ColumnLabelProvider {

  final NameSource owner;

  ConnectionNameLabelProvider(NameSource owner) {
    this.owner = owner;
  }

  @Override
  public String getText(Object element) {
    if (!(element instanceof NamedItem info)) {
      return "";
    }
    String name = info.name;
    return name.isEmpty() ? "(enter a name)" : name;
  }
}
