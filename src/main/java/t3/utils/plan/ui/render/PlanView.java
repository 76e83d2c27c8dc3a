/*
 * Shows a rendered plan diagram in a scrollable SWT canvas and handles hover, context-menu and
 * double-click actions on its nodes. Drawing happens off screen: beginRender allocates an image
 * and a GC, drawImage copies pictures onto it, and endRender releases the GC and sizes the canvas
 * to the image, so these calls must come in that order. The canvas paint listener fills the
 * damaged area, highlights the hovered node and then copies the matching part of the image. Mouse
 * moves resolve the nearest Hoverable node through the context's hit tester. Only the old and new
 * highlight areas are then redrawn.
 */
package t3.utils.plan.ui.render;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.gui.ColorFactory;
import app.utils.gui.ToggleButton;
import t3.utils.gui.dialogs.TextDialog;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.plan.ui.NodeContentProvider;
import t3.utils.plan.ui.Note;
import t3.utils.plan.ui.NoteSource;
import t3.utils.plan.ui.OptionsPage;
import t3.utils.plan.ui.base.InfoNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class PlanView extends OptionsPage {
    /**
     * Colours are fixed at construction: themed values when theming is enabled, otherwise a white
     * background and a fixed RGB hover colour; text falls back to system black.
     */
    private final Color backgroundColor;
    private final Color hoverColor;
    private final Color textColor;
    /**
     * image and gc are both non-null only between beginRender and endRender; after that, only
     * image remains, for painting.
     */
    private Image image = null;
    private GC gc = null;
    private Composite canvas;
    /**
     * In the shown code this only ever holds a node that implements Hoverable, or null.
     */
    private NodeContentProvider hovered = null;

    public PlanView(Composite contents) {
        super(contents);

        textColor = Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        if (ThemeSettings.INSTANCE.isEnabled()) {
            backgroundColor = Theme.getColor("secondary-background");
            hoverColor = Theme.getColor("tertiary-background");
        } else {
            backgroundColor = contents.getDisplay().getSystemColor(SWT.COLOR_WHITE);
            hoverColor = ColorFactory.getColor(223, 241, 255);
        }

        // The canvas is the scroller's content, so its bounds, set in fitCanvas, decide the
        // scrollable area.
        ScrolledComposite scroller = createScroller(contents);
        canvas = createCanvas(scroller);
        scroller.setContent(canvas);
    }

    private ScrolledComposite createScroller(Composite contents) {
        ScrolledComposite scroller = new ScrolledComposite(contents,
                SWT.V_SCROLL | SWT.H_SCROLL);
        {
            // Grabbing both directions with a zero size hint lets the scroller fill its grid cell
            // without requesting the canvas's size.
            scroller.setLayoutData(GridDataBuilder.create()
                    .align(SWT.FILL, SWT.FILL).span(1, 1)
                    .grab(true, true)
                    .hint(0, 0)
                    .build());

            scroller.setLayout(GridLayoutBuilder.create()
                    .numColumns(1).equalWidth(false)
                    .margins(0, 0).spacing(0, 0)
                    .extendedMargins(0, 0, 0, 0)
                    .build());

            // The minimum size is the contents' preferred size at construction time.
            scroller.setMinSize(contents.computeSize(SWT.DEFAULT, SWT.DEFAULT));

            scroller.setBackground(backgroundColor);
            scroller.setForeground(textColor);
        }
        return scroller;
    }

    private Composite createCanvas(Composite scroller) {
        Composite canvas = new Composite(scroller, 0);
        canvas.addPaintListener(event -> {
            // Before the first beginRender there is no image and nothing is painted.
            if (image != null) {
                GC gc = event.gc;

                // Fill the background.
                gc.setBackground(backgroundColor);
                gc.setForeground(textColor);
                gc.fillRectangle(event.x, event.y, event.width, event.height);

                // Highlight the hovered item.
                if (hovered != null) {
                    gc.setBackground(hoverColor);
                    // The highlight is filled before the image is copied, so it lies beneath the
                    // plan drawing.
                    gc.fillRectangle(hovered.getBounds());
                }

                // Then render the plan itself.
                gc.drawImage(image,
                        event.x, event.y, event.width, event.height,
                        event.x, event.y, event.width, event.height);
            }
        });
        canvas.addMouseMoveListener(event -> {
            // Event coordinates pass out to display coordinates and back into canvas coordinates
            // before hit testing.
            Point point = canvas.toControl(canvas.toDisplay(event.x, event.y));
            updateHover(point.x, point.y);
        });
        canvas.addMouseListener(new PlanMouseListener(this, canvas));
        canvas.addMouseTrackListener(new PlanMouseTrackListener(this, canvas));
        return canvas;
    }

    public void beginRender(int width, int height) {
        // The canvas shrinks to nothing while the image is rebuilt; fitCanvas restores it in
        // endRender.
        collapseCanvas();

        if (image != null) {
            image.dispose();
            image = null;
        }

        // A temporary image of the requested size is copied with the background colour and then
        // disposed in finally, so only the copy is kept.
        Image temp = new Image(getDisplay(), width, height);
        try {
            image = WidgetUtils.copyImage(temp, backgroundColor);
        } finally {
            temp.dispose();
        }
        gc = new GC(image);
        gc.setBackground(backgroundColor);
        gc.setForeground(textColor);
        // Filling the whole area means any part not drawn later shows the background.
        gc.fillRectangle(0, 0, width, height);
    }

    public void drawImage(Image image, int x, int y) {
        // Draws onto the off-screen GC, so it works only between beginRender and endRender; at
        // other times gc is null.
        gc.drawImage(image, x, y);
    }

    public void endRender() {
        gc.dispose();
        gc = null;

        // Sizing the canvas to the image and forcing an update shows the finished image at once.
        fitCanvas();
    }

    private void collapseCanvas() {
        canvas.setBounds(0, 0, 0, 0);
    }

    private void fitCanvas() {
        canvas.setBounds(image.getBounds());
        canvas.redraw();
        canvas.update();
    }

    public Composite getCanvas() {
        return canvas;
    }

    public Display getDisplay() {
        return canvas.getDisplay();
    }

    /**
     * Tracing the steps: moving from node A to node B clears A, leaving hovered null, then sets B;
     * moving within A neither clears nor sets, so nothing is redrawn; moving onto empty space
     * clears A and stops.
     */
    private void updateHover(int x, int y) {
        // Get the item at the mouse location.
        NodeContentProvider node = findHit(x, y);
        if (!(node instanceof Hoverable))
            node = null;

        // Clear the old highlight when the hovered item changes.
        if (node != hovered)
            clearHover();

        // Nothing to highlight.
        if (node == null)
            return;

        // Highlight the new item.
        if (hovered == null)
            setHover(node);
    }

    private NodeContentProvider findHit(int x, int y) {
        NodeContentProvider node = hitTest(x, y);
        // Walks up from the innermost node to the nearest Hoverable ancestor, so pointing at a
        // non-hoverable child selects its hoverable container; a null parent ends the search with
        // no match.
        while (node != null) {
            if (node instanceof Hoverable) {
                return node;
            } else {
                node = node.getParent();
            }
        }
        return null;
    }

    private void redrawHover() {
        Rectangle bounds = hovered.getBounds();
        // Passing false limits the redraw to the canvas, not its children; the area is only
        // queued, so the later paint reads hovered as it is by then.
        canvas.redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
    }

    final void clearHover() {
        if (hovered != null) {
            // The redraw is queued before hovered is cleared, so the later paint draws the old
            // area without the highlight.
            redrawHover();
            hovered = null;
        }
    }

    private void setHover(NodeContentProvider node) {
        // hovered is set first so the queued repaint includes the new highlight.
        hovered = node;
        redrawHover();
    }

    final void showContextMenu(int x, int y) {
        if (hovered == null)
            return;
        // Captured in a local so the menu actions act on this node even if the hover changes
        // before an item is chosen.
        NodeContentProvider item = hovered;

        Menu menu = new Menu(canvas);
        Note source = item.getNote();
        if (source instanceof NoteSource) {
            ToggleButton.addMenuItem("What's this?", menu, (Listener) event -> showQueryInfo(item))
                    .setImage(IconFactory.getImage(IconName.Info));
        }
        if (item instanceof InfoNode) {
            ToggleButton.addMenuItem("View original JSON fragment", menu, (Listener) event -> showDocument((InfoNode) item))
                    .setImage(IconFactory.getImage(IconName.DocumentView));
        }
        WidgetUtils.showMenu(menu);
    }

    final void openOnDoubleClick(int x, int y) {
        if (hovered instanceof InfoNode) {
            showDocument((InfoNode) hovered);
        }
    }

    private void showDocument(InfoNode node) {
        // Check edition.
        if (!AppInfo.checkFeature(getParent().getShell(), EditionFeature.VISUAL_EXPLAIN)) {
            return;
        }

        // Pop up the source JSON fragment in a document dialog.
        Document doc = node.getInfo().getSource().toDocument();
        WidgetUtils.showDocument(getParent().getShell(), doc);
    }

    private void showQueryInfo(NodeContentProvider node) {
        // Check edition.
        if (!AppInfo.checkFeature(getParent().getShell(), EditionFeature.VISUAL_EXPLAIN)) {
            return;
        }

        // Pop up the node's note in a dialog.
        Note source = node.getNote();
        if (source instanceof NoteSource) {
            TextDialog dialog = new TextDialog(getParent().getShell(),
                    ((NoteSource) source).getTitle(),
                    ((NoteSource) source).getText());
            dialog.open();
        }
    }

    final NodeContentProvider hitTest(int x, int y) {
        // Hit testing always starts from the context's root node.
        return getContext().getHitTester().findAt(getContext().getRoot(), x, y);
    }

    @Override
    public void dispose() {
        // gc is non-null here only if endRender was not called after beginRender.
        if (gc != null) gc.dispose();
        if (image != null) image.dispose();
    }
}
