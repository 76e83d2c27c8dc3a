package app.utils.gui;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * A find (and optionally replace) bar above an editor, tree or table: typing searches the
 * {@link FindTarget} after a short pause, the arrows step through the matches, and a status shows
 * their number. Filter bars stay open; an editor's bar opens and closes.
 */
public class FindReplaceBar extends Composite {
    final FindTarget searchTarget;
    final FindTarget searcher;
    final Text findText;
    final Text searchText;
    final Text replaceText;
    private final Button caseButton;
    private final Label status;
    private final boolean alwaysOpen;
    private final boolean navigate;
    private boolean open;
    private boolean caseSensitive;
    private boolean wholeWord;
    private int matchCount;
    private int currentMatch = -1;

    /** The editor's bar: replace, case option and match navigation, closed until opened. */
    public FindReplaceBar(Composite parent, int style, FindTarget target) {
        this(parent, style, target, true, true, true, false);
    }

    public FindReplaceBar(Composite parent, int style, FindTarget target, boolean showReplace, boolean showCaseOption,
            boolean showNavigation, boolean alwaysOpen) {
        super(parent, style);
        this.searchTarget = target;
        this.searcher = target;
        this.alwaysOpen = alwaysOpen;
        this.navigate = showNavigation;
        this.open = alwaysOpen;
        setLayout(new GridLayout(6, false));
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        findText = new Text(this, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        findText.setMessage("Find");
        findText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        searchText = findText;
        findText.addModifyListener(new DelayedSearchListener(this));
        findText.addListener(SWT.DefaultSelection, e -> step(false));

        caseButton = showCaseOption ? new Button(this, SWT.CHECK) : null;
        if (caseButton != null) {
            caseButton.setText("Match case");
            caseButton.addListener(SWT.Selection, e -> {
                setSearchOptions(caseButton.getSelection(), wholeWord);
                updateMatches();
            });
        }
        if (showNavigation) {
            button("\u25B2", "Previous match").addListener(SWT.Selection, e -> step(true));
            button("\u25BC", "Next match").addListener(SWT.Selection, e -> step(false));
        }
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        if (!alwaysOpen) {
            button("\u2715", "Close").addListener(SWT.Selection, e -> close());
        }

        replaceText = showReplace ? new Text(this, SWT.BORDER) : null;
        if (replaceText != null) {
            replaceText.setMessage("Replace with");
            replaceText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            button("Replace", null).addListener(SWT.Selection, e -> {
                if (!findText.getText().isEmpty() && target.canReplace() && matchCount > 0) {
                    target.replaceMatch(Math.max(currentMatch, 0), replaceText.getText());
                    updateMatches();
                }
            });
            button("Replace All", null).addListener(SWT.Selection, e -> {
                if (!findText.getText().isEmpty() && target.canReplace()) {
                    target.replaceAll(replaceText.getText());
                    updateMatches();
                }
            });
        }
        ((GridLayout) getLayout()).numColumns = Math.max(1, getChildren().length - (replaceText == null ? 0 : 3));
        updateLayout();
    }

    private Button button(String text, String tip) {
        Button b = new Button(this, SWT.PUSH);
        b.setText(text);
        b.setToolTipText(tip);
        return b;
    }

    /** Left, right, top and bottom margins. */
    public void setMargins(int left, int right, int top, int bottom) {
        GridLayout layout = (GridLayout) getLayout();
        layout.marginLeft = left;
        layout.marginRight = right;
        layout.marginTop = top;
        layout.marginBottom = bottom;
        layout();
    }

    // Called from the search delay's timer thread.
    void resetMatches() {
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                matchCount = 0;
                currentMatch = -1;
            }
        });
    }

    // Called from the search delay's timer thread; at most limit matches are counted as such.
    void search(String text, int limit) {
        getDisplay().asyncExec(() -> {
            if (!isDisposed() && text.equals(findText.getText())) {
                runSearch(limit);
            }
        });
    }

    private void runSearch(int limit) {
        String text = findText.getText();
        matchCount = text.isEmpty() ? 0 : Math.min(limit, searchTarget.search(text, caseSensitive, true));
        currentMatch = -1;
        if (matchCount > 0 && navigate) {
            step(false);
        }
        searchTarget.refreshView(false);
        updateStatus();
    }

    private void step(boolean backward) {
        if (matchCount <= 0) {
            return;
        }
        currentMatch = backward ? (currentMatch <= 0 ? matchCount - 1 : currentMatch - 1) : (currentMatch + 1) % matchCount;
        searchTarget.selectMatch(currentMatch);
        updateStatus();
    }

    /** Runs the search again, e.g. after the target's content or the options changed. */
    public void updateMatches() {
        runSearch(Integer.MAX_VALUE);
    }

    public boolean hasMatches() {
        return matchCount > 0;
    }

    public void updateStatus() {
        if (status.isDisposed()) {
            return;
        }
        if (findText.getText().isEmpty()) {
            status.setText("");
        } else if (matchCount == 0) {
            status.setText("No matches");
        } else {
            status.setText(currentMatch >= 0 ? (currentMatch + 1) + " of " + matchCount : matchCount + " matches");
        }
        layout();
    }

    public void clearStatus() {
        status.setText("");
        layout();
    }

    public void setSearchOptions(boolean caseSensitive, boolean wholeWord) {
        this.caseSensitive = caseSensitive;
        this.wholeWord = wholeWord;
        if (caseButton != null) {
            caseButton.setSelection(caseSensitive);
        }
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public String getSearchText() {
        return findText.getText();
    }

    public void setSearchText(String text) {
        findText.setText(text == null ? "" : text);
    }

    /** The search text as a literal pattern, honouring the case option. */
    public Pattern getSearchPattern() {
        return Pattern.compile(Pattern.quote(findText.getText()), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    public boolean isSearchActive() {
        return isOpen() && !findText.getText().isEmpty();
    }

    public boolean isOpen() {
        return open && !isDisposed();
    }

    public boolean hasFocus() {
        return findText.isFocusControl() || (replaceText != null && replaceText.isFocusControl());
    }

    /** Empties the search text, which ends the search. */
    public void clearSearch() {
        if (!findText.getText().isEmpty()) {
            findText.setText("");
        }
        matchCount = 0;
        currentMatch = -1;
        searchTarget.clearHighlights();
        searchTarget.refreshView(false);
        updateStatus();
    }

    /**
     * Closes the bar: a filter bar, which stays open, only clears its search.
     */
    public void close() {
        clearSearch();
        if (!alwaysOpen) {
            setOpen(false, false);
            updateLayout();
            searchTarget.focusTarget();
        }
    }

    /** Opens or closes the bar; on opening it takes the target's selected text when withSelection is set. */
    public void setOpen(boolean open, boolean withSelection) {
        this.open = open || alwaysOpen;
        updateLayout();
        if (this.open) {
            String selected = withSelection ? searchTarget.getSelectedText() : null;
            if (selected != null && !selected.isEmpty() && !selected.contains("\n")) {
                findText.setText(selected);
            }
            findText.setFocus();
            findText.selectAll();
        }
    }

    /** Shows or hides the bar to match its open state. */
    public void updateLayout() {
        setVisible(open);
        if (getLayoutData() instanceof GridData data) {
            data.exclude = !open;
        }
        getParent().layout(true, true);
    }

    /** Re-reads the state after the target changed it: clears the search or re-runs it. */
    public void updateState(boolean clearSearch, boolean updateSearchText) {
        if (clearSearch) {
            clearSearch();
        } else if (updateSearchText) {
            updateMatches();
        }
    }

    /** Enables the replace controls only where the target can replace. */
    public void refreshControls() {
        if (replaceText != null) {
            replaceText.setEnabled(searchTarget.canReplace());
        }
        updateStatus();
    }

    /** Ctrl+F (Cmd+F) opens the bar with the selection; Escape closes it. True when the key was used. */
    public boolean handleKey(int keyCode, int stateMask) {
        if ((stateMask & SWT.MOD1) != 0 && (keyCode == 'f' || keyCode == 'F')) {
            setOpen(true, true);
            return true;
        }
        if (keyCode == SWT.ESC && isOpen() && !alwaysOpen) {
            close();
            return true;
        }
        return false;
    }

    /** F3 / Shift+F3 step to the next / previous match. True when the key was used. */
    public boolean handleTraverse(int keyCode, int stateMask) {
        if (keyCode == SWT.F3 && isOpen()) {
            step((stateMask & SWT.SHIFT) != 0);
            return true;
        }
        return handleKey(keyCode, stateMask);
    }

    public void fillContextMenu(Menu menu) {
        MenuItem find = new MenuItem(menu, SWT.PUSH);
        find.setText("Find...\tCtrl+F");
        find.addListener(SWT.Selection, e -> setOpen(true, true));
        MenuItem next = new MenuItem(menu, SWT.PUSH);
        next.setText("Find Next\tF3");
        next.setEnabled(hasMatches());
        next.addListener(SWT.Selection, e -> step(false));
    }

    /** Copies from whichever of the bar's texts has the focus. */
    public void copy() {
        focusedText().copy();
    }

    public void paste() {
        focusedText().paste();
    }

    private Text focusedText() {
        Control focus = getDisplay().getFocusControl();
        return focus == replaceText && replaceText != null ? replaceText : findText;
    }
}
