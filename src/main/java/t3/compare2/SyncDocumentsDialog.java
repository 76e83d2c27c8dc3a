/*
 * Legend dialog that shows one sample label for each requested diff category, coloured the way
 * differences are drawn, with a single Close button. The constructors fix which categories appear,
 * and createDialogArea adds the labels in a fixed order whatever order the categories were given
 * in. Labels it may recolour later are held in Optionals, so the Linux dark-theme pass at the end
 * touches only samples that were created, before the title is set and the dialog is packed.
 */
package t3.compare2;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;
import app.utils.document.DiffSide;
import app.utils.gui.ColorFactory;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;

public class SyncDocumentsDialog extends BaseDialog {

  /**
   * Read once per dialog from the theme and used as the background of the themed samples.
   */
  private final Color backgroundColour = Theme.getColor("primary-background");
  private String title = "Synchronize Documents";
  private final Set<DiffCategory> categories;

  public SyncDocumentsDialog(Shell shell) {
    super(shell);
    // With no categories given, the legend lists every category.
    categories = EnumSet.allOf(DiffCategory.class);
  }

  public SyncDocumentsDialog(Shell shell, String title, DiffCategory... categories) {
    super(shell);
    // Set.of rejects duplicate and null categories with an exception, so each category may be
    // passed at most once.
    this.categories = Set.of(categories);
    this.title = title;
  }

  @Override
  protected void createButtonsForButtonBar(Composite buttonBar) {
    // Only an OK button, labelled Close, is made, and it is the default button.
    createButton(buttonBar, IDialogConstants.OK_ID,
                 "Close", true);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    DialogComposite shell = new DialogComposite(parent, SWT.NONE);

    // Each stays empty unless its category is shown, so the dark-theme step below can skip absent
    // labels.
    Optional<Label> differingLabel = Optional.empty();
    Optional<Label> sourceOnlyLabel = Optional.empty();
    Optional<Label> targetOnlyLabel = Optional.empty();
    Optional<Label> matchFieldsLabel = Optional.empty();
    Optional<Label> noDiffLabel = Optional.empty();

    if (categories.contains(DiffCategory.DIFFERING)) {
      Label differingSample = new Label(shell, SWT.NONE);
      differingSample.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      differingSample.setText("Differing document/field pair");
      // The three diff-side samples reuse the shared diff colours with black text so they match
      // the comparison views.
      differingSample.setBackground(DiffSide.differingColour);
      differingSample.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
      differingLabel = Optional.of(differingSample);
    }

    if (categories.contains(DiffCategory.SOURCE_ONLY)) {
      Label leftOnlySample = new Label(shell, SWT.NONE);
      leftOnlySample.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      leftOnlySample.setText("Document/field with no target match");
      leftOnlySample.setBackground(DiffSide.sourceOnlyColour);
      leftOnlySample.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
      sourceOnlyLabel = Optional.of(leftOnlySample);
    }

    if (categories.contains(DiffCategory.TARGET_ONLY)) {
      Label rightOnlySample = new Label(shell, SWT.NONE);
      rightOnlySample.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      rightOnlySample.setText("Document/field with no source match");
      rightOnlySample.setBackground(DiffSide.targetOnlyColour);
      rightOnlySample.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
      targetOnlyLabel = Optional.of(rightOnlySample);
    }

    if (categories.contains(DiffCategory.MATCH_FIELDS)) {
      Label nonMatchSample = new Label(shell, SWT.NONE);
      nonMatchSample.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      nonMatchSample.setText("Match fields");
      // Background is set only when theming is on; otherwise the label keeps its default
      // background.
      if (ThemeSettings.current.isEnabled()) {
        nonMatchSample.setBackground(backgroundColour);
      }
      // Themed link colour when theming is on, else the system blue.
      nonMatchSample.setForeground(ThemeSettings.current.isEnabled() ? Theme.getColor("links") : Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
      matchFieldsLabel = Optional.of(nonMatchSample);
    }

    // This sample is not kept in an Optional, so the dark-theme step below leaves its dark grey
    // text as it is.
    if (categories.contains(DiffCategory.FIELDS_EXCLUDED)) {
      Label ignoredPairSample = new Label(shell, SWT.NONE);
      ignoredPairSample.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      ignoredPairSample.setText("Fields excluded from the analysis");
      if (ThemeSettings.current.isEnabled()) {
        ignoredPairSample.setBackground(backgroundColour);
      }
      ignoredPairSample.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));

    }

    if (categories.contains(DiffCategory.NO_DIFF)) {
      Label sameSample = new Label(shell, SWT.NONE);
      sameSample.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      sameSample.setText("No difference between source and target");
      if (ThemeSettings.current.isEnabled()) {
        sameSample.setBackground(backgroundColour);
        // Without theming the label keeps its default colours.
        sameSample.setForeground(Theme.getColor("text"));
      }

      noDiffLabel = Optional.of(sameSample);
    }

    // On Linux with a dark theme the coloured samples switch to white text, while the match-fields
    // sample is darkened instead.
    if (Platform.isLinux() && ThemeSettings.current.isDarkTheme()) {
      differingLabel.ifPresent(each -> each.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
      sourceOnlyLabel.ifPresent(each -> each.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
      targetOnlyLabel.ifPresent(each -> each.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
      if (matchFieldsLabel.isPresent()) {
        Label nonMatchSample = matchFieldsLabel.get();
        Color color = nonMatchSample.getForeground();
        int themeWeight = ThemeSettings.current.getWeight();
        // Each channel is lowered by the theme weight minus five and clamped at zero; for example
        // a weight of 8 turns a channel of 200 into 197 and one of 2 into 0.
        nonMatchSample.setForeground(ColorFactory.getColor(Math.max(0, color.getRed() - (themeWeight - 5)),
                                                        Math.max(0, color.getGreen() - (themeWeight - 5)), Math.max(0, color.getBlue() - (themeWeight - 5))));
      }
      noDiffLabel.ifPresent(each -> each.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
    }

    // The title is set on the dialog's shell, then packing sizes the area to fit the labels.
    shell.getShell().setText(title);
    shell.pack();

    return shell;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
  }

}
