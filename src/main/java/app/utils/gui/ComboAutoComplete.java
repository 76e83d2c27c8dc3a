package app.utils.gui;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Listener;

/**
 * Proposes the matching items in a pop-up while the user types in a combo. Typing a valid
 * character opens the proposals; an item contains the typed text to match.
 */
public class ComboAutoComplete {
    private final Combo combo;
    private final List<String> items;
    private final boolean ignoreCase;
    private final ContentProposalAdapter adapter;
    private final Listener restrictListener;

    /**
     * @param restrictToItems when true, text that is no item is cleared as the combo loses focus
     */
    public ComboAutoComplete(Combo combo, IControlContentAdapter contentAdapter, String[] items, boolean restrictToItems, boolean ignoreCase) {
        this.combo = combo;
        this.items = Arrays.asList(items.clone());
        this.ignoreCase = ignoreCase;
        StringBuilder activation = new StringBuilder();
        for (char c = 32; c < 256; c++) {
            if (isValidChar(c)) {
                activation.append(c);
            }
        }
        adapter = new ContentProposalAdapter(combo, contentAdapter, (contents, position) -> propose(contents),
                null, activation.toString().toCharArray());
        adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
        restrictListener = restrictToItems ? e -> {
            if (!this.items.contains(combo.getText())) {
                combo.setText("");
            }
        } : null;
        if (restrictListener != null) {
            combo.addListener(SWT.FocusOut, restrictListener);
        }
    }

    /** Whether typing the character opens the proposals. */
    protected boolean isValidChar(char c) {
        return !Character.isISOControl(c);
    }

    private IContentProposal[] propose(String contents) {
        String needle = ignoreCase ? contents.toLowerCase(Locale.ROOT) : contents;
        return items.stream()
                .filter(item -> (ignoreCase ? item.toLowerCase(Locale.ROOT) : item).contains(needle))
                .map(ContentProposal::new)
                .toArray(IContentProposal[]::new);
    }

    /** Stops proposing; the combo itself stays. */
    public void release() {
        adapter.setEnabled(false);
        if (restrictListener != null && !combo.isDisposed()) {
            combo.removeListener(SWT.FocusOut, restrictListener);
        }
    }
}
