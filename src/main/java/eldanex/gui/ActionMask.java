package eldanex.gui;

import java.util.EnumSet;
import java.util.Set;

/**
 * The groups of main-menu actions that the focused tab or tree selection allows; built with the
 * with...() methods and handed to MainMenuBuilder.applyMask. Each with...() returns a new mask, so
 * a mask can be extended for one case and reused unchanged for another.
 */
public class ActionMask {

    /** A group of main-menu actions. */
    public enum Group {
        CONNECTION, DATABASE, COLLECTION, INDEX, DOCUMENT, TAB, SHELL, EDIT, EXPORT, IMPORT, RUN, STOP,
        QUERY, RESULT, SELECTION, TASK
    }

    private final Set<Group> groups;

    public ActionMask() {
        this(EnumSet.noneOf(Group.class));
    }

    private ActionMask(Set<Group> groups) {
        this.groups = groups;
    }

    private ActionMask with(Group group) {
        EnumSet<Group> copy = EnumSet.noneOf(Group.class);
        copy.addAll(groups);
        copy.add(group);
        return new ActionMask(copy);
    }

    public boolean allows(Group group) {
        return groups.contains(group);
    }

    public ActionMask withConnectionActions() {
        return with(Group.CONNECTION);
    }

    public ActionMask withDatabaseActions() {
        return with(Group.DATABASE);
    }

    public ActionMask withCollectionActions() {
        return with(Group.COLLECTION);
    }

    public ActionMask withIndexActions() {
        return with(Group.INDEX);
    }

    public ActionMask withDocumentActions() {
        return with(Group.DOCUMENT);
    }

    public ActionMask withTabActions() {
        return with(Group.TAB);
    }

    public ActionMask withShellActions() {
        return with(Group.SHELL);
    }

    public ActionMask withEditActions() {
        return with(Group.EDIT);
    }

    public ActionMask withExportActions() {
        return with(Group.EXPORT);
    }

    public ActionMask withImportActions() {
        return with(Group.IMPORT);
    }

    public ActionMask withRunActions() {
        return with(Group.RUN);
    }

    public ActionMask withStopAction() {
        return with(Group.STOP);
    }

    public ActionMask withQueryActions() {
        return with(Group.QUERY);
    }

    public ActionMask withResultActions() {
        return with(Group.RESULT);
    }

    public ActionMask withSelectionActions() {
        return with(Group.SELECTION);
    }

    public ActionMask withTaskActions() {
        return with(Group.TASK);
    }

    @Override
    public String toString() {
        return "ActionMask" + groups;
    }
}
