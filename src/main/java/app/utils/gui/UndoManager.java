/*
 * Gives a StyledText snapshot-based undo and redo. A verify listener stores the whole text, caret
 * and scroll position before each edit, and undo or redo restores a stored snapshot. Managers live
 * in a static map keyed by widget and are removed when the widget is disposed. Key bindings call
 * performUndo and performRedo; the static undo and redo methods only simulate the key press.
 */
package app.utils.gui;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;

import t3.utils.keys.KeyBindings;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyListenerFactory;

public class UndoManager {
    /**
     * Entries are removed when their widget is disposed.
     */
    static HashMap undoManagers = new HashMap<>();

    /**
     * Simulates a Ctrl/Cmd+Shift+Z key-down so that the bound redo
     * command runs.
     */
    public static void redo(StyledText styledText) {
        Event event = new Event();
        event.type = SWT.KeyDown;
        event.stateMask = SWT.MOD1 | SWT.MOD2;
        event.keyCode = 'Z';
        styledText.notifyListeners(SWT.KeyDown, event);
    }

    public static void undo(StyledText styledText) {
        Event event = new Event();
        event.type = SWT.KeyDown;
        event.stateMask = SWT.MOD1;
        event.keyCode = 'Z';
        styledText.notifyListeners(SWT.KeyDown, event);
    }

    public static UndoManager getManager(StyledText styledText) {
        return (UndoManager) undoManagers.get(styledText);
    }

    /** The widget's manager, installed first when the widget has none yet. */
    public static UndoManager of(StyledText styledText) {
        UndoManager manager = getManager(styledText);
        if (manager == null) {
            install(styledText);
            manager = getManager(styledText);
        }
        return manager;
    }

    /**
     * Each call builds a new manager that attaches its own listeners to the widget. The of method
     * installs one only when none is registered.
     */
    public static void install(StyledText styledText) {
        undoManagers.put(styledText, new UndoManager(styledText));
    }

    private final int maxSize = 1000;
    private final int maxUndoSteps = 100;
    private StyledText editor;
    private Deque<UndoSnapshot> undoStack = new LinkedList();
    private Deque<UndoSnapshot> redoStack = new LinkedList();
    private boolean suppressRecording = false;

    private UndoManager(StyledText editor) {
        this.editor = editor;
        setupListeners();
    }

    public boolean isUndoStackEmpty() {
        return this.undoStack.isEmpty();
    }

    public boolean isRedoStackEmpty() {
        return this.redoStack.isEmpty();
    }

    private void setupListeners() {
        this.editor.addDisposeListener((event) -> undoManagers.remove(this.editor));
        addVerifyListener();
        registerActions();
    }

    /**
     * Verify events arrive before the text changes, so each recorded snapshot holds the pre-edit
     * state. Restores are kept out of the record through suppressRecording.
     */
    private void addVerifyListener() {
        this.editor.addVerifyListener((event) -> {
            if (!suppressRecording)
                recordState();
        });
    }

    /**
     * A new edit clears the redo stack, because those states no longer follow from the current
     * text.
     */
    private void recordState() {
        this.undoStack.addLast(captureSnapshot(true));
        trimUndoStack();
        this.redoStack.clear();
    }

    /**
     * Drops the oldest snapshots once more than 100 are stored.
     */
    private void trimUndoStack() {
        while (this.undoStack.size() > 100)
            this.undoStack.removeFirst();
    }

    private void registerActions() {
        KeyBindings bindings = new KeyBindings();
        bindings.onCommand(CommandId.GENERAL_UNDO).perform(this::performUndo);
        bindings.onCommand(CommandId.GENERAL_REDO).perform(this::performRedo);

        KeyListenerFactory.install(this.editor, bindings);
    }

    /**
     * The current state goes on the redo stack as non-mergeable. Then the newest undo snapshot,
     * together with any merged burst of edits before it, is restored.
     */
    private void performUndo() {
        if (this.undoStack.isEmpty())
            return;
        this.redoStack.addLast(captureSnapshot(false));
        UndoSnapshot snapshot = popUndoSnapshot();
        restoreSnapshot(snapshot);
    }

    /**
     * Mirror of performUndo. The state saved on the undo stack is non-mergeable, so a later undo
     * steps back exactly one redo.
     */
    private void performRedo() {
        if (this.redoStack.isEmpty())
            return;
        this.undoStack.addLast(captureSnapshot(false));
        UndoSnapshot snapshot = this.redoStack.removeLast();
        restoreSnapshot(snapshot);
    }

    /**
     * The flag stops the verify listener from recording this change as an edit. The finally block
     * resets the flag even if setText throws.
     */
    private void setTextWithoutRecording(String text) {
        this.suppressRecording = true;
        try {
            this.editor.setText(text);
        } finally {
            this.suppressRecording = false;
        }
    }

    public void resetText(String text) {
        this.undoStack.clear();
        this.redoStack.clear();
        setTextWithoutRecording(text);
    }

    public void clearHistory() {
        this.undoStack.clear();
        this.redoStack.clear();
    }

    /**
     * Pops the newest snapshot, then keeps popping older ones while the newest is mergeable and
     * less than 1000 ms from each, and returns the oldest one popped. Example: with mergeable
     * snapshots at 0, 400 and 900 ms, all three go and the 0 ms state is restored. With snapshots
     * at 0 and 1200 ms, only the 1200 ms one goes.
     */
    UndoSnapshot popUndoSnapshot() {
        UndoSnapshot snapshot = this.undoStack.removeLast();
        UndoSnapshot result = snapshot;

        while (!this.undoStack.isEmpty() && snapshot.canMergeWith(this.undoStack.getLast())) {
            result = this.undoStack.removeLast();
        }
        return result;
    }


    private UndoSnapshot captureSnapshot(boolean mergeable) {
        return new UndoSnapshot(this, this.editor.getText(), this.editor.getCaretOffset(), mergeable, this.editor.getHorizontalIndex());
    }

    /**
     * Text is restored first, then scroll, then caret, so the offset applies to the restored text.
     * The caret is set with an empty selection.
     */
    private void restoreSnapshot(UndoSnapshot snapshot) {
        setTextWithoutRecording(snapshot.text);
        editor.setHorizontalIndex(snapshot.horizontalIndex);
        editor.setSelection(snapshot.selectionOffset);
    }

}
