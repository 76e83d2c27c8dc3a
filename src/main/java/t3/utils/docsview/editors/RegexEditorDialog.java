/*
 * Edits a BSON regular expression through a pattern text and a group of flag check boxes keyed by
 * java.util.regex.Pattern constants. flagDefaults decides which boxes are shown. The starting
 * value from setValue fills the pattern and the boxes when the dialog area is built. okPressed
 * combines the pattern with the visible checked flags into a new BsonRegularExpression, and it
 * keeps the dialog open with an error if RegexFlags or the constructor rejects them.
 */
package t3.utils.docsview.editors;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bson.BsonRegularExpression;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.DocsViewContext;
import app.utils.RegexFlags;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class RegexEditorDialog extends EditorDialog
{
    Text patternText;
    /**
     * Set only by an okPressed that succeeds, so it stays null after a cancel.
     */
    BsonRegularExpression result;
    /**
     * Read once when the dialog area is built, so setValue must be called before open.
     */
    BsonRegularExpression initialRegex;
    /**
     * Has an entry in flagDefaults but no check box, so it never appears in the dialog or in the
     * options that are built.
     */
    private static final int MAX_FLAG = 256;
    /**
     * Maps a Pattern flag to its check box. The map is raw, so entries are cast when read.
     */
    private final Map flagButtons = new HashMap();
    /**
     * Maps a flag to visibility, where false hides its box. With these entries the case
     * insensitive, comments, multiline and dotall boxes stay visible, and the other four are
     * hidden.
     */
    private final Map flagDefaults = new HashMap();

    public RegexEditorDialog(Shell parentShell, DocsViewContext provider)
    {
        super(parentShell, provider);
        flagDefaults.put(Pattern.CANON_EQ, false);
        flagDefaults.put(Pattern.UNIX_LINES, false);
        flagDefaults.put(MAX_FLAG, true);
        flagDefaults.put(Pattern.CASE_INSENSITIVE, true);
        flagDefaults.put(Pattern.MULTILINE, true);
        flagDefaults.put(Pattern.DOTALL, true);
        flagDefaults.put(Pattern.LITERAL, false);
        flagDefaults.put(Pattern.UNICODE_CASE, false);
        flagDefaults.put(Pattern.COMMENTS, true);
    }

    @Override
    protected boolean isResizable()
    {
        return true;
    }

    @Override
    protected void initializeBounds()
    {
        super.initializeBounds();
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Editor: Regular Expression");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).spacing(10, 10).margins(10, 10).build());
        // Wraps and scrolls vertically, sized by its height hint to five lines of text.
        patternText = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        var patternGd = GridDataBuilder.create().align(SWT.FILL, SWT.FILL)
            .grab(true, true).hint(SWT.DEFAULT, WidgetUtils.linesToHeight(this.patternText.getLineHeight()) * 5).build();
        this.patternText.setLayoutData(patternGd);
        Group flagGroup = new Group(composite, SWT.NONE);
        flagGroup.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(true).spacing(15, 5).build());
        var d = GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build();
        flagGroup.setLayoutData(d);
        flagGroup.setText("Options");
        Button caseButton = new Button(flagGroup, SWT.CHECK);
        caseButton.setText("Case insensitive matching (i)");
        String tip = String.format("By default, case-insensitive matching assumes that only characters%nin the US-ASCII charset are being matched. Unicode-aware%ncase-insensitive matching can be enabled by activating the%nUnicode flag (u) in conjunction with this flag.");
        caseButton.setToolTipText(tip);
        flagButtons.put(Pattern.CASE_INSENSITIVE, caseButton);
        Button commentsButton = new Button(flagGroup, SWT.CHECK);
        commentsButton.setText("Permit whitespace and comments in pattern (x)");
        tip = String.format("In this mode, whitespace is ignored, and embedded comments starting%nwith # are ignored until the end of a line.");
        commentsButton.setToolTipText(tip);
        flagButtons.put(Pattern.COMMENTS, commentsButton);
        Button multilineButton = new Button(flagGroup, SWT.CHECK);
        multilineButton.setText("Enable multiline mode (m)");
        tip = String.format("In multiline mode the expressions ^ and $ match%njust after or just before, respectively, a line terminator or the end of%nthe input sequence.  By default these expressions only match at the%nbeginning and the end of the entire input sequence.");
        multilineButton.setToolTipText(tip);
        flagButtons.put(Pattern.MULTILINE, multilineButton);
        Button dotallButton = new Button(flagGroup, SWT.CHECK);
        dotallButton.setText("Enable dotall mode (s)");
        tip = String.format("In dotall mode, the expression . matches any character,%nincluding a line terminator.  By default this expression does not match%nline terminators.");
        dotallButton.setToolTipText(tip);
        flagButtons.put(Pattern.DOTALL, dotallButton);
        Button unicodeButton = new Button(flagGroup, SWT.CHECK);
        unicodeButton.setText("Enable Unicode-aware case folding (u)");
        tip = String.format("When this flag is specified then case-insensitive matching, when%nenabled by the (u) flag, is done in a manner consistent with the Unicode Standard.%nBy default, case-insensitive matching assumes that only characters%nin the US-ASCII charset are being matched.");
        unicodeButton.setToolTipText(tip);
        flagButtons.put(Pattern.UNICODE_CASE, unicodeButton);
        Button unixButton = new Button(flagGroup, SWT.CHECK);
        unixButton.setText("Enable Unix lines mode (d)");
        tip = String.format("In this mode, only the \\n line terminator is recognized%nin the behavior of . ^ and $");
        unixButton.setToolTipText(tip);
        flagButtons.put(Pattern.UNIX_LINES, unixButton);
        Button cannonicalButton = new Button(flagGroup, SWT.CHECK);
        cannonicalButton.setText("Enable canonical equivalence (c)");
        tip = String.format("When this flag is specified then two characters will be considered%nto match if, and only if, their full canonical decompositions match.");
        cannonicalButton.setToolTipText(tip);
        flagButtons.put(Pattern.CANON_EQ, cannonicalButton);
        Button literalButton = new Button(flagGroup, SWT.CHECK);
        literalButton.setText("Enable literal parsing of the pattern (t)");
        tip = String.format("When this flag is specified then the input string that specifies%nthe pattern is treated as a sequence of literal characters.%nMetacharacters or escape sequences in the input sequence will be%ngiven no special meaning.");
        literalButton.setToolTipText(tip);
        flagButtons.put(Pattern.LITERAL, literalButton);
        // Every flag whose default is false has its box hidden and an asterisk appended to its
        // label. Each button key has an entry in flagDefaults, so unboxing never meets null.
        for(Iterator iter = flagButtons.entrySet().iterator(); iter.hasNext();)
        {
            Entry<Integer, Button> entry = (Entry<Integer, Button>) iter.next();
            if(! (Boolean) flagDefaults.get(entry.getKey()))
            {
                entry.getValue().setText(entry.getValue().getText() + "*");
                entry.getValue().setVisible(false);
            }
        }
        // The options string is parsed back into Pattern bits, and each box whose bit is set gets
        // checked, hidden ones included. For example, a result of CASE_INSENSITIVE|DOTALL (2|32 =
        // 34) checks the case and dotall boxes.
        if(null != initialRegex)
        {
            this.patternText.setText(initialRegex.getPattern());
            int f = RegexFlags.parseFlags(initialRegex.getOptions());
            for(Iterator iter = flagButtons.entrySet().iterator(); iter.hasNext();)
            {
                Entry<Integer, Button> entry = (Entry<Integer, Button>) iter.next();
                // The "> 0" test works because every key is a single positive bit.
                entry.getValue().setSelection((f & entry.getKey()) > 0);
            }
        }
        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public void setValue(Object value)
    {
        // The cast needs a BsonRegularExpression or null. null leaves the pattern empty and every
        // box unchecked.
        this.initialRegex = (BsonRegularExpression) value;
    }

    @Override
    protected void okPressed()
    {
        String p = patternText.getText();
        int options = 0;
        // Only visible checked boxes count, so a hidden flag that was set in the starting value is
        // dropped. OR-ing does not depend on the unordered HashMap iteration: checking i and s
        // always gives 2|32 = 34.
        for(Iterator iter = flagButtons.entrySet().iterator(); iter.hasNext();)
        {
            Entry<Integer, Button> entry = (Entry<Integer, Button>) iter.next();
            if(entry.getValue().getSelection() && entry.getValue().isVisible())
            {
                options |= entry.getKey();
            }
        }
        var str = "";
        // Each caught exception from either call shows an error and returns before
        // super.okPressed, so the dialog stays open and result keeps its previous value.
        try
        {
            str = RegexFlags.toFlagString(options);
            result = new BsonRegularExpression(p, str);
        }
        catch(PatternSyntaxException | StringIndexOutOfBoundsException ex)
        {
            Dialogs.showError(getShell(), "Parse Error", "The provided pattern is not valid", ex);
            return;
        }
        catch(IllegalArgumentException ex)
        {
            Dialogs.showError(getShell(), "Parse Error", "Selected flags can't be processed.", ex);
            return;
        }
        // Sets the OK return code and closes the dialog, which is what BrowseCellEditor checks
        // before reading getValue.
        super.okPressed();
    }

    public BsonRegularExpression getRegex()
    {
        return this.result;
    }

    @Override
    public Object getValue()
    {
        return this.getRegex();
    }
}
