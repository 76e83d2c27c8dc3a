/*
 * Turns a placeholder text field into a filter handle whose title is the typed text in lower case.
 * The handle is visible only while some text is present.
 */
package app.sharing;

import app.utils.gui.PlaceholderTextField;

class TextFilterControl implements ControlHandle {
    final PlaceholderTextField control;
    final OwnerPanel owner;

    TextFilterControl(OwnerPanel owner, PlaceholderTextField control) {
        this.owner = owner;
        this.control = control;
    }

    @Override
    public boolean isVisible() {
        return !getTitle().isEmpty();
    }

    @Override
    public String getTitle() {
        // An absent value becomes "", so "Foo" gives "foo", and an empty field gives "" and makes
        // isVisible false.
        return control.getValue().map(String::toLowerCase).orElse("");
    }

    @Override
    public void setRedrawEnabled(boolean redraw) {
        control.setRedraw(redraw);
    }
}
