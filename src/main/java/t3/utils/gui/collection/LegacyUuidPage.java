/*
 * Builds a preference page where the user picks one of four legacy UUID encodings: raw, .NET/C#,
 * Java or Python. Each choice is a ProxyModeOption whose callback clears the other three and
 * records its AlwaysShowAuthDbListener constant in encodingMode, so the four act as a radio group
 * kept by hand. loadSettings copies the stored value into encodingMode and ticks the matching
 * option, and save writes encodingMode back to AppSettings. Each control is built inside a
 * supplier handed to add, which returns its label text paired with the control, or the option's
 * search entry.
 */
package t3.utils.gui.collection;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.DocUrls;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.preferences.ProxyModeOption;
import t3.utils.gui.preferences.ValidationResult;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import app.utils.uuid.AppSettings;
import app.utils.uuid.AlwaysShowAuthDbListener;

public class LegacyUuidPage extends PreferencePageBase {
    private Composite contentArea;

    /**
     * The four option fields are assigned inside add suppliers. Each option's callback reads the
     * other three, so all four must exist before any option is selected.
     */
    private ProxyModeOption rawOption;
    private ProxyModeOption csharpOption;
    private ProxyModeOption javaOption;

    private ProxyModeOption pythonOption;

    /**
     * Holds the pending choice in memory. Option callbacks and loadSettings set it, and only save
     * persists it.
     */
    private AlwaysShowAuthDbListener encodingMode;

    public LegacyUuidPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        contentArea = new Composite(parent, SWT.NONE);
        contentArea.setLayout(
            GridLayoutBuilder.create().spacing(-1, 5).margins(25, 0).build()
        );
        contentArea.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());

        Composite headerRow = new Composite(contentArea, SWT.NONE);
        headerRow.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
        headerRow.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());

        add(() -> {
            Label label = new Label(headerRow, SWT.NONE);
            // Uses the bold variant of the font registered under the JFace default font symbolic
            // name.
            label.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
            String headerText = "Legacy UUID (0x03) encoding";
            label.setText(headerText);
            return new Pair<>(headerText, label);
        });

        Composite optionsRow = new Composite(contentArea, SWT.NONE);
        optionsRow.setLayout(GridLayoutBuilder.create().spacing(5, 10).margins(5, 5).build());
        optionsRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        add(() -> {
            rawOption = new ProxyModeOption(
                optionsRow,
                "No encoding/Raw data",
                "No conversion is being performed. Data is read, stored and displayed in the existing byte order.",
                () -> {
                    // Clearing the other three leaves only this option ticked. The choice stays
                    // unsaved until save runs; the other three callbacks follow the same pattern.
                    csharpOption.setSelected(false);
                    javaOption.setSelected(false);
                    pythonOption.setSelected(false);
                    encodingMode = AlwaysShowAuthDbListener.RAW;
                }
            );
            return rawOption.getSearchEntry();
        });
        add(() -> {
            csharpOption = new ProxyModeOption(
                optionsRow,
                "Legacy .NET/C# encoding",
                "The default encoding used by the .NET/C# driver. Acme Workbench will read, store and display the UUID the same way a .NET application would do.",
                () -> {
                    rawOption.setSelected(false);
                    javaOption.setSelected(false);
                    pythonOption.setSelected(false);
                    encodingMode = AlwaysShowAuthDbListener.CSUUID;
                }
            );
            return csharpOption.getSearchEntry();
        });
        add(() -> {
            javaOption = new ProxyModeOption(
                optionsRow,
                "Legacy Java encoding",
                "The default encoding used by the Java driver. Acme Workbench will read, store and display the UUID the same way a Java application would do.",
                () -> {
                    rawOption.setSelected(false);
                    csharpOption.setSelected(false);
                    pythonOption.setSelected(false);
                    encodingMode = AlwaysShowAuthDbListener.JUUID;
                }
            );
            return javaOption.getSearchEntry();
        });
        add(() -> {
            pythonOption = new ProxyModeOption(optionsRow, "Legacy Python encoding", "The default encoding used by the Python driver. Acme Workbench will read, store and display the UUID the same way a Python application would do.", () -> {
                rawOption.setSelected(false);
                csharpOption.setSelected(false);
                javaOption.setSelected(false);
                encodingMode = AlwaysShowAuthDbListener.PYUUID;
            });
            return pythonOption.getSearchEntry();
        });

        Composite linkRow = new Composite(contentArea, SWT.NONE);
        linkRow.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
        linkRow.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.END).grab(true, true).build());
        add(() -> {
            Link blogLink = new Link(linkRow, SWT.WRAP);
            String linkText = "Best Practices for UUID Data in Your MongoDB Database (blog.acme.example)";
            // SWT Link makes only the text inside the anchor tag clickable, and LinkOpener handles
            // the click.
            blogLink.setText("<a href=\"" + DocUrls.uuidBlogUrl + "\">" + linkText + "</a>");
            blogLink.addSelectionListener(new LinkOpener(this));
            // The pair carries the plain link text without markup, unlike the text set on the
            // widget.
            return new Pair<>(linkText, blogLink);

        });
        loadSettings();
    }

    @Override
    protected ValidationResult save() {
        // Stores whatever encodingMode holds, whether it came from loadSettings or from a later
        // option callback.
        AppSettings
            .getInstance()
            .setEncodingUuid(encodingMode);
        return null;
    }

    @Override
    protected void loadSettings() {
        // All four options are cleared first so a reload leaves only the stored choice ticked.
        // This dereferences every option field, so createContents must have built all four.
        rawOption.setSelected(false);
        csharpOption.setSelected(false);
        javaOption.setSelected(false);
        pythonOption.setSelected(false);
        encodingMode = AppSettings.getInstance().getEncodingUuid();
        // Example: a stored JUUID ticks only javaOption. A value matching none of the four cases
        // leaves every option unticked while encodingMode still holds it.
        switch (encodingMode) {
        case RAW:
            rawOption.setSelected(true);
            break;
        case CSUUID:
            csharpOption.setSelected(true);
            break;
        case JUUID:
            javaOption.setSelected(true);
            break;
        case PYUUID:
            pythonOption.setSelected(true);
            break;
        }
    }

    @Override
    public void refresh() {
        // Discards any unsaved choice by re-reading the stored setting.
        loadSettings();
    }
}
