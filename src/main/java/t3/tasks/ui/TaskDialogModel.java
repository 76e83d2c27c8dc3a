package t3.tasks.ui;

import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.actionbar.ActionBar;

/**
 * What a task dialog shows and does, as {@link TaskDialogBuilder} puts it together: the task,
 * the checks that enable its steps and the callbacks of its outcome.
 */
public record TaskDialogModel(
        UUID taskId,
        UUID parentId,
        String name,
        ImportType taskType,
        Supplier enabledCheck,
        Supplier titleSupplier,
        Supplier visibleCheck,
        Supplier subtitleSupplier,
        Supplier childrenSupplier,
        Supplier canProceed,
        Supplier canFinish,
        Shell shell,
        BiFunction actionFunction,
        Function validator,
        Consumer resultConsumer,
        Runnable onClose,
        Runnable onCancel,
        Supplier skipCheck,
        ActionBar listener,
        Function confirmFunction,
        Runnable onFailure,
        Runnable onSuccess,
        Runnable onFinish) {
}
