/*
 * Collects the settings of a task dialog model through chained setters, each storing one value and
 * returning this builder, and hands them all to the TaskDialogModel constructor in build. Fields
 * left unset keep their defaults: the enabled, visible, proceed and finish checks return true,
 * skipCheck returns false, onCancel does nothing, confirmFunction always confirms,
 * childrenSupplier makes a new ArrayList, and the rest stay null. The suppliers and functions are
 * raw types, so the compiler does not check the values they produce here.
 */
package t3.tasks.ui;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.actionbar.ActionBar;

// Builder pattern for task dialog models
public class TaskDialogBuilder {
    private UUID taskId;
    private UUID parentId;
    private String name;
    private ImportType taskType;
    private Supplier titleSupplier;
    private Supplier subtitleSupplier;
    /**
     * Each call to the default supplier creates a fresh empty ArrayList, so models built without
     * children never share one list.
     */
    private Supplier childrenSupplier = ArrayList::new;

    private Shell shell;
    private BiFunction actionFunction;
    private Consumer resultConsumer;
    private Runnable onClose;
    private Supplier enabledCheck = () -> true;
    /**
     * Unlike the checks around it, the validator has no default function and stays null unless
     * set.
     */
    private Function validator = null;
    private Runnable onCancel = () -> {
    };
    private Supplier visibleCheck = () -> true;
    private Supplier canProceed = () -> true;
    private Supplier canFinish = () -> true;
    private Supplier skipCheck = () -> false;
    /**
     * No default ActionBar; it stays null unless setListener is called.
     */
    private ActionBar listener = null;
    /**
     * The default ignores its argument and returns true, so confirmation always passes unless
     * replaced.
     */
    private Function confirmFunction = (Function<Boolean, Boolean>) confirm -> true;
    private Runnable onSuccess;
    private Runnable onFailure;
    private Runnable onFinish;

    public TaskDialogBuilder setTaskId(UUID taskId) {
        this.taskId = taskId;
        return this;
    }

    public TaskDialogBuilder setParentId(UUID parentId) {
        this.parentId = parentId;
        return this;
    }

    public TaskDialogBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public TaskDialogBuilder setTitleSupplier(Supplier titleSupplier) {
        this.titleSupplier = titleSupplier;
        return this;
    }

    public TaskDialogBuilder setTaskType(ImportType taskType) {
        this.taskType = taskType;
        return this;
    }

    public TaskDialogBuilder setSubtitleSupplier(Supplier subtitleSupplier) {
        this.subtitleSupplier = subtitleSupplier;
        return this;
    }

    /**
     * Stores one supplier as both title and subtitle supplier; a later setTitleSupplier or
     * setSubtitleSupplier call replaces only that side.
     */
    public TaskDialogBuilder setTitleAndSubtitle(Supplier titleAndSubtitle) {
        setTitleSupplier(titleAndSubtitle)
                .setSubtitleSupplier(titleAndSubtitle);
        return this;
    }

    public TaskDialogBuilder setShell(Shell shell) {
        this.shell = shell;
        return this;
    }

    /**
     * The action function has no default, so it stays null unless this is called.
     */
    public TaskDialogBuilder setActionFunction(BiFunction actionFunction) {
        this.actionFunction = actionFunction;
        return this;
    }

    public TaskDialogBuilder setResultConsumer(Consumer resultConsumer) {
        this.resultConsumer = resultConsumer;
        return this;
    }

    public TaskDialogBuilder setOnClose(Runnable onClose) {
        this.onClose = onClose;
        return this;
    }

    public TaskDialogBuilder setEnabledCheck(Supplier enabledCheck) {
        this.enabledCheck = enabledCheck;
        return this;
    }

    public TaskDialogBuilder setValidator(Function validator) {
        this.validator = validator;
        return this;
    }

    public TaskDialogBuilder setOnCancel(Runnable onCancel) {
        this.onCancel = onCancel;
        return this;
    }

    public TaskDialogBuilder setVisibleCheck(Supplier visibleCheck) {
        this.visibleCheck = visibleCheck;
        return this;
    }

    public TaskDialogBuilder setCanProceed(Supplier canProceed) {
        this.canProceed = canProceed;
        return this;
    }

    public TaskDialogBuilder setSkipCheck(Supplier skipCheck) {
        this.skipCheck = skipCheck;
        return this;
    }

    public TaskDialogBuilder setChildrenSupplier(Supplier childrenSupplier) {
        this.childrenSupplier = childrenSupplier;
        return this;
    }

    public TaskDialogBuilder setCanFinish(Supplier canFinish) {
        this.canFinish = canFinish;
        return this;
    }

    public TaskDialogBuilder setListener(ActionBar actionBarListener) {
        this.listener = actionBarListener;
        return this;
    }

    public TaskDialogBuilder setConfirmFunction(Function confirmFunction) {
        this.confirmFunction = confirmFunction;
        return this;
    }

    public TaskDialogBuilder setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
        return this;
    }

    public TaskDialogBuilder setOnFailure(Runnable onFailure) {
        this.onFailure = onFailure;
        return this;
    }

    public TaskDialogBuilder setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
        return this;
    }


    /**
     * Each call creates a new model from the current field values; the same supplier and callback
     * objects are passed through, not copied, so models built from one builder share them. The
     * arguments are positional and must match the constructor's order, in which onFailure comes
     * before onSuccess.
     */
    public TaskDialogModel build() {
        return new TaskDialogModel(
                taskId,
                parentId,
                name,
                taskType,
                enabledCheck,
                titleSupplier,
                visibleCheck,
                subtitleSupplier,
                childrenSupplier,
                canProceed,
                canFinish,
                shell,
                actionFunction,
                validator,
                resultConsumer,
                onClose,
                onCancel,
                skipCheck,
                listener,
                confirmFunction,
                onFailure,
                onSuccess,
                onFinish);
    }
}
