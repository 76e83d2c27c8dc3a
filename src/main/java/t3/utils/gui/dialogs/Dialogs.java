package t3.utils.gui.dialogs;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.uuid.AppContext;
import app.utils.uuid.PropertyStore;

/**
 * Static helpers for the application's message, question and error dialogs. Dialogs with a key
 * offer "Don't show this message again" and then return the remembered answer without showing.
 */
public final class Dialogs {

    private static final String CHOICE_STORE = "RememberedChoices";

    private Dialogs() {
    }

    /** Shows a message with the given buttons and returns the index of the one pressed, or -1. */
    public static int ask(Shell shell, String title, String message, int kind, String[] buttons, int defaultIndex) {
        return new CustomMessageDialog(shell, title, null, message, kind, buttons, defaultIndex).open();
    }

    public static boolean askYesNo(Shell shell, String title, String message) {
        return MessageDialog.openQuestion(shell, title, message);
    }

    public static boolean confirm(Shell shell, String title, String message) {
        return MessageDialog.openConfirm(shell, title, message);
    }

    /** A confirmation whose OK button carries the given label; true when it was pressed. */
    public static boolean confirm(Shell shell, String title, String message, String okLabel) {
        return ask(shell, title, message, MessageDialog.CONFIRM,
                new String[] { okLabel, IDialogConstants.CANCEL_LABEL }, 0) == 0;
    }

    public static boolean showWarningPrompt(Shell shell, String title, String message, String okLabel) {
        return ask(shell, title, message, MessageDialog.WARNING,
                new String[] { okLabel, IDialogConstants.CANCEL_LABEL }, 0) == 0;
    }

    public static void showInfo(Shell shell, String title, String message) {
        MessageDialog.openInformation(shell, title, message);
    }

    public static void showWarning(Shell shell, String title, String message) {
        MessageDialog.openWarning(shell, title, message);
    }

    public static void showError(Shell shell, String title, String message) {
        MessageDialog.openError(shell, title, message);
    }

    public static void showError(Shell shell, String title, Throwable t) {
        showError(shell, title, messageOf(t));
    }

    public static void showError(Shell shell, String title, String message, Throwable t) {
        showError(shell, title, message + "\n\n" + messageOf(t));
    }

    public static void showException(Shell shell, String title, Exception e) {
        showErrorWithDetails(shell, title, messageOf(e), e);
    }

    /** An error message with the exception's stack trace in a read-only text below it. */
    public static void showErrorWithDetails(Shell shell, String title, String message, Throwable t) {
        Logger.error(t, message);
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        Function<Composite, Composite> content = parent -> {
            Composite area = new Composite(parent, SWT.NONE);
            area.setLayout(new GridLayout());
            new Label(area, SWT.WRAP).setText(message);
            Text details = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
            details.setText(trace.toString());
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
            data.heightHint = 200;
            details.setLayoutData(data);
            return area;
        };
        new CustomMessageDialog(shell, title, null, message, MessageDialog.ERROR,
                new String[] { IDialogConstants.OK_LABEL }, 0, content).open();
    }

    /** An OK/Cancel confirmation that offers "Don't show this message again"; a remembered OK confirms without showing. */
    public static boolean confirmWithToggle(Shell shell, String title, String message, String key) {
        return openRememberedChoice(shell, title, message, MessageDialog.CONFIRM, key,
                new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0, 1) == 0;
    }

    public static void showExceptionMessage(Shell shell, String message, Exception e) {
        showErrorWithDetails(shell, "Error", message, e);
    }

    /**
     * Shows the message with a "Don't show this message again" toggle, unless an answer was
     * remembered under the key. The answer at unrememberedIndex (-1 for none) is never remembered.
     */
    public static int openRememberedChoice(Shell shell, String title, String message, int kind, String key,
            String[] buttons, int defaultIndex, int unrememberedIndex) {
        return open(shell, title, null, message, kind, key, buttons, defaultIndex, unrememberedIndex);
    }

    /** As openRememberedChoice, with the message area built by the content factory. */
    public static int open(Shell shell, String title, Function<Composite, Composite> content, int kind, String key,
            String[] buttons, int defaultIndex, int unrememberedIndex) {
        return open(shell, title, content, "", kind, key, buttons, defaultIndex, unrememberedIndex);
    }

    private static int open(Shell shell, String title, Function<Composite, Composite> content, String message,
            int kind, String key, String[] buttons, int defaultIndex, int unrememberedIndex) {
        PropertyStore store = AppContext.current().getStore(CHOICE_STORE);
        String remembered = store.get(key);
        if (remembered != null) {
            return Integer.parseInt(remembered);
        }
        MessageDialogWithToggle dialog = new MessageDialogWithToggle(shell, title, null, message, kind, buttons,
                defaultIndex, "Don't show this message again", false) {
            @Override
            protected org.eclipse.swt.widgets.Control createMessageArea(Composite composite) {
                if (content == null) {
                    return super.createMessageArea(composite);
                }
                super.createMessageArea(composite);
                content.apply(composite).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
                return composite;
            }

            @Override
            protected void buttonPressed(int buttonId) {
                // Button ids are the label indexes here, so close with that index.
                setReturnCode(buttonId);
                close();
            }

            @Override
            protected void createButtonsForButtonBar(Composite parent) {
                for (int i = 0; i < buttons.length; i++) {
                    createButton(parent, i, buttons[i], i == defaultIndex);
                }
            }
        };
        int choice = dialog.open();
        if (dialog.getToggleState() && choice >= 0 && choice != unrememberedIndex) {
            store.put(key, Integer.toString(choice));
            store.save();
        }
        return choice;
    }

    /**
     * A message dialog whose message area is built by the content factory. Returns the index of the
     * pressed button, or -1 when the dialog is closed without one.
     */
    public static int showCustomDialog(Shell shell, String title,
            Function<Composite, org.eclipse.swt.widgets.Control> content, int kind, String[] buttons, int defaultIndex) {
        MessageDialog dialog = new MessageDialog(shell, title, null, "", kind, defaultIndex, buttons) {
            @Override
            protected org.eclipse.swt.widgets.Control createCustomArea(Composite parent) {
                return content.apply(parent);
            }
        };
        return dialog.open();
    }

    private static String messageOf(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName();
    }
}
