package t3.model.tree.actions;

import t3.model.view.help.HelpPage;

/**
 * Runs the action of a tree toolbar button named by its title: opens that screen's help page.
 */
public class ActionInvoker {

    /** Returns 0 when the page was opened, 1 when it could not be. */
    public int execute(String title) {
        return new HelpPage().show(title) ? 0 : 1;
    }
}
