/*
 * Preference page for a section: a description above a column of links, one per child category,
 * where clicking a link hands that category to onSelect. The description and each link's text are
 * registered with the base page as search items, pairs of text and control. When onExternal is
 * given, the JDBC drivers link is instead shown or hidden by edition and can be refreshed later
 * through a callback.
 */
package t3.utils.gui.highlight;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;

public class SectionPage extends PreferencePageBase {
    private String description;
    /**
     * Filled by copying the constructor argument, so later changes to the caller's list do not
     * reach the page.
     */
    private List links = new ArrayList<CategoryNode>();
    /**
     * Package-visible so SectionLinkListener can call it.
     */
    Consumer onSelect;
    private Consumer onExternal;
    /**
     * Kept so refreshLink can lay the page out again after showing or hiding a link.
     */
    Composite container;
    
    public SectionPage(Composite parent, String description, Consumer onSelect, List links) {
        this(parent, description, onSelect, links, null);
    }
    
    public SectionPage(Composite parent, String description, Consumer onSelect, List links, Consumer onExternal) {
        super(parent);
        this.description = description;
        this.links.addAll(links);
        this.onSelect = onSelect;
        this.onExternal = onExternal;
    }
    
    @Override
    protected void createControls(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(
            GridLayoutBuilder
                .create()
                .margins(20, 10)
                .spacing(25, 0)
                .build()
        );
        container.setLayoutData(
            GridDataBuilder.create()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build()
        );
        
        Composite titleArea = new Composite(container, SWT.NONE);
        titleArea.setLayout(
            GridLayoutBuilder
                .create()
                .spacing(5, 5)
                .build()
        );
        titleArea.setLayoutData(
            GridDataBuilder.create()
                .grab(true, false)
                .align(SWT.FILL, SWT.FILL)
                .build()
        );
        
        // The supplier creates the wrapped label and returns it paired with the description text.
        addSearchItem(() -> {
            Label label = new Label(titleArea, SWT.WRAP);
            String title = this.description;
            label.setText(title);
            label.setLayoutData(
                GridDataBuilder.create()
                    .grab(true, false)
                    .build()
            );
            return new Pair(title, label);
        });
        
        Composite linksArea = new Composite(container, SWT.NONE);
        linksArea.setLayout(
            GridLayoutBuilder
                .create()
                .margins(5, 5)
                .spacing(5, 5)
                .build()
        );
        linksArea.setLayoutData(
            GridDataBuilder.create()
                .grab(false, true)
                .align(SWT.FILL, SWT.FILL)
                .build()
        );
        
        for (CategoryNode node : (List<CategoryNode>) this.links) {
            // Link makes only the text between the anchor tags clickable; the category name serves
            // as both href and visible text.
            Link link = new Link(linksArea, 0);
            String linkString = node.getName();
            link.setText("<a href=\"" + linkString + "\">" + linkString + "</a>");
            link.setLayoutData(GridDataBuilder.create().build());
            
            Pair linkPair = new Pair(linkString, link);
            link.addSelectionListener(new SectionLinkListener(this, node));
            
            // For the JDBC drivers link with onExternal set, onExternal receives a refresh task
            // and the link is refreshed once now; every other link is simply registered for
            // search.
            if (onExternal != null && node.getName() == PreferenceCategoryType.JDBC_DRIVERS.getCategoryName()) {
                onExternal.accept((Runnable) () -> refreshLink(linkPair, link));
                refreshLink(linkPair, link);
            } else {
                addSearchItem(() -> linkPair);
            }
        }
        
        new Link(linksArea, SWT.NONE);
    }
    
    /**
     * In the free edition the link is dropped from search, hidden and excluded from the grid;
     * otherwise it is added back and shown. layout(true, true) lays out the container and all its
     * descendants so the freed or restored space takes effect.
     */
    private void refreshLink(Pair linkPair, Link link) {
        boolean isFreeEdition = app.utils.AppInfo.getInstance().isFreeEdition();
        if (isFreeEdition) {
            removeSearchItem(() -> {
                return linkPair;
            });
        } else {
            addSearchItem(() -> {
                return linkPair;
            });
        }
        
        GridData layoutData = (GridData) link.getLayoutData();
        layoutData.exclude = isFreeEdition;
        link.setVisible(!isFreeEdition);
        
        container.layout(true, true);
    }
    
    private void addSearchItem(Supplier<Pair<String, Control>> entry) {
        add(entry);
    }

    private void removeSearchItem(Supplier<Pair<String, Control>> entry) {
        remove(entry);
    }

    /**
     * A section page holds no settings of its own, so there is nothing to load, and reload does
     * nothing more.
     */
    @Override
    protected void loadValues() {}
    
    @Override
    public void reload() {
        loadValues();
    }
}
