/*
 * Builds a bordered license card. A header row holds a bold title and an optional toolbar, a
 * separator follows, and then a body holds optional content and a wrapping link that carries the
 * description text. The caller supplies the toolbar and body content as callbacks, which build()
 * runs once from the constructor after every field is set. The enabled flag only changes text
 * colours: when it is false, the title and link turn grey.
 */
package t3.utils.gui.license;

import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class LicenseBanner extends Composite {

    private final String title;
    private final String linkText;
    /**
     * Fills the header toolbar. When it is null, no toolbar widget is created at all.
     */
    private final Consumer toolBarAction;
    private final boolean enabled;
    /**
     * Adds widgets to the body before the link is created. It may be null.
     */
    private final Consumer bodyAction;
    /**
     * Field initialisers run before the constructor body, so these three colours already exist
     * when build() uses them.
     */
    private final Color backgroundColor= Theme.getColor("alternate-background", new RGB(227, 227, 227));
    private final Color borderColor = Theme.getColor("smooth-border", Display.getDefault().getSystemColor(15));
    private final Color disabledTextColor= Theme.getColor("license-text-disabled", new RGB(153, 153, 153));

    LicenseBanner(Composite composite,String title, String linkText,Consumer toolBarAction,boolean enabled,Consumer bodyAction){
        super(composite, SWT.BORDER);
        this.title=title;
        this.linkText=linkText;
        this.toolBarAction=toolBarAction;
        this.enabled=enabled;
        this.bodyAction=bodyAction;
        // Must come last, because build() reads every field assigned above.
        build();
    }

    private void build() {
        setLayout(GridLayoutBuilder.create().spacing(0, 0).margins(0, 0).build());
        // Grabs horizontal space only, so each banner stretches to the parent's width but keeps
        // its natural height.
        setLayoutData(GridDataBuilder.create().grab(true, false).build());
        setBackground(backgroundColor);
        setForeground(borderColor);

        Composite headerComposite =new Composite(this, 0);
        // Two columns: the title on the left and, when present, the toolbar on the right.
        headerComposite.setLayout(GridLayoutBuilder.create().margins(10, 10).numColumns(2).build());
        headerComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        headerComposite.setBackground(backgroundColor);

        Label titleLabel=new Label(headerComposite,0);
        titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        titleLabel.setLayoutData(GridDataBuilder.create().align(4, 16777216).grab(true, false).build());
        titleLabel.setBackground(backgroundColor);
        titleLabel.setText(title);

        if(!enabled){
            titleLabel.setForeground(disabledTextColor);
        }else{
            titleLabel.setForeground(Theme.getColor("text"));
        }
        // Without a toolbar callback, the header row holds only the title in its first column.
        if(toolBarAction!=null){
            ToolBar toolBar=new ToolBar(headerComposite, 8519680);
            toolBar.setLayoutData(GridDataBuilder.create().align(131072, 16777216).build());
            toolBar.setBackground(backgroundColor);
            toolBar.setForeground(Theme.getColor("text"));
            toolBarAction.accept(toolBar);
        }
        
        WidgetUtils.addSeparator(this);
        
        Composite bodyComposite=new Composite(this,0);
        bodyComposite.setLayout(GridLayoutBuilder.create().margins(10, 10).build());
        bodyComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        bodyComposite.setBackground(backgroundColor);
        
        // Body content is created before the link, so it appears above the description text.
        if(bodyAction!=null)
            bodyAction.accept(bodyComposite);

        Link link = new Link(bodyComposite,64);
        link.setText(linkText);
        link.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // Selecting a link inside the description text is passed to BannerLinkAdapter, which opens
        // it.
        link.addSelectionListener(new BannerLinkAdapter(this, link));

        link.setBackground(backgroundColor);
        if(!enabled){
            link.setForeground(disabledTextColor);
        }else{
            link.setForeground(Theme.getColor("text"));
        }

    }
}
