package app.utils.gui;

import com.google.common.primitives.Ints;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;

/**
 * This class allows to define which events are allowed to trigger the edit mode on a cell in the viewer.
 */
public class SelectionEditorActivationStrategy extends ColumnViewerEditorActivationStrategy {

    /**
     * Indicates whether to allow activation by SWT.MouseDown events.
     */
    protected boolean mouseClickActivation = true;
    /**
     * Indicates whether to allow activation by SWT.KeyDown events.
     */
    protected boolean keyPressActivation = true;
    /**
     * Indicates whether to allow activation by SWT.TRAVERSE_RETURN events.
     */
    protected boolean programmaticActivation = true;

    /**
     * The key codes allowed for the keyDown activation.
     *
     * @see SWT
     */
    protected Set activationKeyCodes = new HashSet();

    /**
     * Constructs a activation strategy allowing key, mouse and programmatic (TRAVERSE_RETURN) activation.
     *
     * @see SelectionEditorActivationStrategy#SelectionEditorActivationStrategy(ColumnViewer, int...)
     */
    public SelectionEditorActivationStrategy(ColumnViewer viewer) {
        this(viewer, SWT.F2, SWT.CR);
    }

    /**
     * Constructs a activation strategy allowing manual, mouse and programmatic (TRAVERSE_RETURN) activation and
     * the specified key codes according to {@link SelectionEditorActivationStrategy#SelectionEditorActivationStrategy(ColumnViewer, boolean, boolean, int...)}.
     *
     * @see SelectionEditorActivationStrategy#SelectionEditorActivationStrategy(ColumnViewer, boolean, boolean, int...)
     */
    public SelectionEditorActivationStrategy(ColumnViewer viewer, int... keyCodes) {
        this(viewer, true, true, keyCodes);
    }

    /**
     * Constructs a activation strategy allowing manual activation (per call) and the specified key codes according to
     * {@link SelectionEditorActivationStrategy#SelectionEditorActivationStrategy(ColumnViewer, boolean, boolean, boolean, int...)}.
     *
     * @see SelectionEditorActivationStrategy#SelectionEditorActivationStrategy(ColumnViewer, boolean, boolean, boolean,
     * int...)
     */
    public SelectionEditorActivationStrategy(ColumnViewer viewer, boolean mouseClickActivation, boolean programmaticActivation, int... keyCodes) {
        this(viewer, mouseClickActivation, programmaticActivation, true, keyCodes);
    }

    /**
     * Constructs a activation strategy allowing manual activation (per call) and the specified key codes.
     *
     * @param viewer                 the {@link ColumnViewer} to configure
     * @param mouseClickActivation   if an edit-mode activation by a SWT.MouseDown event is allowed
     * @param programmaticActivation if an edit-mode activation by a SWT.TRAVERSE_RETURN event is allowed
     * @param keyCodes               the {@link SWT} key codes allowing an edit-mode activation
     * @see SWT#F2
     * @see SWT#CR
     */
    public SelectionEditorActivationStrategy(ColumnViewer viewer, boolean mouseClickActivation, boolean programmaticActivation, boolean keyPressActivation, int... keyCodes) {
        super(viewer);
        this.mouseClickActivation = mouseClickActivation;
        this.programmaticActivation = programmaticActivation;
        this.keyPressActivation = keyPressActivation;
        // Duplicate key codes are collapsed by the set.
        Ints.asList(keyCodes).forEach(activationKeyCodes::add);
    }

    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
        // eventType 3 is taken as a mouse activation; right-button (button 3) clicks are rejected,
        // while non-mouse sources pass.
        if (mouseClickActivation && event.eventType == 3) {
            return !(event.sourceEvent instanceof MouseEvent) || ((MouseEvent) event.sourceEvent).button != 3;
        }
        // All other activations need exactly one selected element; type 4 needs
        // keyPressActivation, type 1 a listed key code, and type 5 programmaticActivation.
        return ((IStructuredSelection) getViewer()
                .getSelection()).size() == 1 && ((keyPressActivation && event.eventType == 4) || (event.eventType == 1 && activationKeyCodes
                .contains(event.keyCode)) || (programmaticActivation && event.eventType == 5));
    }
}
