/*
 * Contract for elements that can be dismissed and that report their dismissed and active state.
 */
package app.utils.gui;

public interface Dismissable {

    public void dismiss();

    public boolean isDismissed();

    public boolean isActive();

}
