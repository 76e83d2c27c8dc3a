/*
 * Builds and refreshes a grid panel for an account: a profile icon on the left and, beside it, a
 * bold name, a subtitle and a license line. update fills those labels from an AccountInfo and
 * turns the license list into one line, using LicenseLabeler when there is a single license.
 * Hidden labels are also excluded from their GridLayout so they give up their space. Every control
 * in the panel carries the same mouse listener, and setColors recolors the whole widget tree at
 * once.
 */
package t3.utils.gui.highlight;

import com.google.common.base.Strings;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.common.license.LicenseInfo;
import app.utils.TextUtils;
import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import t3.utils.gui.license.AccountInfo;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;

public class AccountPanel {
    private Composite panel;
    private MouseListener mouseListener;
    private Label nameLabel;
    private Label subtitleLabel;
    private Label licenseLabel;
    /**
     * Theme color looked up by key, with a light grey RGB passed along to the lookup.
     */
    private final Color backgroundColor = Theme.getColor("alternate-background", new RGB(227, 227, 227));
    /**
     * Visitor that turns a single LicenseInfo into label text inside update.
     */
    private LicenseLabeler licenseLabeler = new LicenseLabeler(this);

    public AccountPanel(Composite parent, MouseListener mouseListener) {
        this.mouseListener = mouseListener;
        createControls(parent);
    }

    private void createControls(Composite parent) {
        // Two columns: the avatar takes the first and the nested text area the second.
        panel = new BackgroundComposite(parent, SWT.NONE);
        panel.setLayout(
            GridLayoutBuilder.create().numColumns(2).margins(10, 0).spacing(15, 10).build()
        );
        panel.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
        panel.setBackground(backgroundColor);

        Label avatar = new Label(panel, SWT.NONE);
        avatar.setImage(IconFactory.getImage(IconName.Profile));
        avatar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).build());

        Composite textArea = new Composite(panel, SWT.NONE);
        textArea.setLayout(GridLayoutBuilder.create().margins(0, 5).build());
        textArea.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());

        nameLabel = new Label(textArea, SWT.WRAP);
        nameLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        nameLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // The subtitle and license line get their own grid with zero spacing, so the two rows sit
        // tight together.
        Composite subtitleArea = new Composite(textArea, SWT.NONE);
        subtitleArea.setLayout(GridLayoutBuilder.create().margins(0, 3).spacing(0, 0).build());
        subtitleArea.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());

        subtitleLabel = new Label(subtitleArea, SWT.NONE);
        subtitleLabel.setFont(FontUtils.getFontForDisplay(FontKind.PREFERENCES_USER_PROFILE_SUBTITLE, Display.getDefault()));
        subtitleLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        licenseLabel = new Label(subtitleArea, SWT.NONE);
        licenseLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        licenseLabel.setFont(FontUtils.getFontForDisplay(FontKind.PREFERENCES_USER_PROFILE_SUBTITLE, Display.getDefault()));

        // SWT delivers a mouse event to the control under the pointer, not to its parents, so the
        // listener goes on each control for a click anywhere on the panel to reach it.
        panel.addMouseListener(mouseListener);
        avatar.addMouseListener(mouseListener);
        textArea.addMouseListener(mouseListener);
        nameLabel.addMouseListener(mouseListener);
        subtitleArea.addMouseListener(mouseListener);
        subtitleLabel.addMouseListener(mouseListener);
        licenseLabel.addMouseListener(mouseListener);
    }

    /**
     * The license text is set whether or not the user is signed in; only the name and subtitle
     * rows depend on sign-in.
     */
    public void update(AccountInfo accountInfo) {
        String fullName = accountInfo.getFullName();
        String subtitle = accountInfo.getSubtitle();
        String licenseText;
        List licenses = accountInfo.getLicenses();
        // Three cases: no license gives a fixed text, one license is described by LicenseLabeler
        // (its visit result is cast to String), and several give the count followed by the
        // pluralized phrase, so three licenses start with "3 ".
        if (licenses.isEmpty()) {
            licenseText = "No license";
        } else if (licenses.size() == 1) {
            licenseText = (String) ((LicenseInfo) licenses.get(0)).accept(licenseLabeler);
        } else {
            licenseText =
                licenses.size() + " " + TextUtils.pluralize("active license", licenses.size());
        }

        if (accountInfo.isSignedIn()) {
            // A signed-in user without a name shows only the subtitle and license rows; exclude
            // keeps the hidden label from reserving a row in the grid.
            if (Strings.isNullOrEmpty(fullName)) {
                nameLabel.setVisible(false);
                ((GridData) nameLabel.getLayoutData()).exclude = true;
            } else {
                nameLabel.setText(fullName);
                nameLabel.setVisible(true);
                ((GridData) nameLabel.getLayoutData()).exclude = false;
            }

            subtitleLabel.setVisible(true);
            ((GridData) subtitleLabel.getLayoutData()).exclude = false;

            // Shorten the subtitle with an ellipsis until it fits the available width
            WidgetUtils.onResize(subtitleLabel, (Runnable) () -> {
                Point parentSize = subtitleLabel.getParent().getSize();
                // The GC holds a native resource; it is disposed right after measuring, before the
                // label text changes.
                GC gc = new GC(subtitleLabel);
                String text = subtitle;
                boolean modified = false;
                // Skipped while the parent still has zero width; the 5-pixel margin keeps the
                // ellipsis clear of the edge. Chopping stops once the text is empty, even if "..."
                // alone is still wider than the space.
                while (parentSize.x > 0 && !Strings.isNullOrEmpty(text)
                        && gc.textExtent(text + "...").x > parentSize.x - 5) {
                    // Each pass drops the last character; with a 200-pixel subtitle area the text
                    // plus "..." must measure at most 195 pixels, so chopping continues until it
                    // does.
                    text = StringUtils.chop(text);
                    modified = true;
                }
                gc.dispose();
                // The full subtitle becomes the tooltip only when something was cut; otherwise an
                // empty tooltip clears one left from an earlier, narrower size.
                if (modified) {
                    text += "...";
                    subtitleLabel.setToolTipText(subtitle);
                } else {
                    subtitleLabel.setToolTipText("");
                }
                subtitleLabel.setText(text);
            });

        } else {
            // Signed out: a fixed generic name replaces the account name and the subtitle row is
            // hidden and excluded.
            nameLabel.setText("Acme Explorer User");
            nameLabel.setVisible(true);
            ((GridData) nameLabel.getLayoutData()).exclude = false;

            subtitleLabel.setVisible(false);
            ((GridData) subtitleLabel.getLayoutData()).exclude = true;
        }

        licenseLabel.setText(licenseText);
        // requestLayout makes the changed visible and exclude flags take effect in the enclosing
        // layouts.
        nameLabel.requestLayout();
        subtitleLabel.requestLayout();
    }

    /**
     * Applies both colors to the panel and every descendant. pop takes from the head while
     * children are appended at the tail, so the tree is walked level by level and each control is
     * visited once.
     */
    public void setColors(Color backgroundColor, Color foregroundColor) {
        Deque queue = new ArrayDeque<Control>();
        queue.add(panel);

        while (!queue.isEmpty()) {
            Control widget = (Control) queue.pop();
            widget.setBackground(backgroundColor);
            widget.setForeground(foregroundColor);

            if (widget instanceof Composite) {
                Control[] children = ((Composite) widget).getChildren();
                queue.addAll(Arrays.asList(children));
            }
        }
    }
    /**
     * Hiding also sets exclude, so on the next layout the parent's GridLayout gives the panel's
     * space to its siblings.
     */
    public void setVisible(boolean value) {
        panel.setVisible(value);
        ((GridData) panel.getLayoutData()).exclude = !value;
    }
}
