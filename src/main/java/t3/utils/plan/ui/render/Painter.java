/*
 * Defines a drawing element whose default methods build child elements of the plan diagram. Each
 * add method asks the context's factory for an element parented to asNode(), configures it, passes
 * it to addChild and returns it so the caller can position it. Text metrics come from a GC set up
 * with the explain-rendering font and the theme text colour. One character's size is measured once
 * and kept in a shared static cell. getFactory and getView cast whatever the RenderContext holds,
 * so the context must carry an ElementFactory and a PlanView.
 */
package t3.utils.plan.ui.render;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.Platform;
import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.plan.DetailHeader;
import t3.utils.plan.PlanStage;
import t3.utils.plan.SecurityLinkListener;
import t3.utils.plan.ui.GridCell;
import t3.utils.plan.ui.NodeContentProvider;
import t3.utils.plan.ui.RenderContext;
import t3.utils.plan.ui.base.CountNode;
import t3.utils.plan.ui.render.elements.AlwaysShowAuthDbListener;
import t3.utils.plan.ui.render.elements.ArchiveSourcePage;
import t3.utils.plan.ui.render.elements.AuthSettings;
import t3.utils.plan.ui.render.elements.ContentElement;
import t3.utils.plan.ui.render.elements.DurationCell;
import t3.utils.plan.ui.render.elements.InfoBox;
import t3.utils.plan.ui.render.elements.ManualDbListener;
import t3.utils.plan.ui.render.elements.StateMap;
import t3.utils.plan.ui.render.elements.TextLabel;

public interface Painter {

    RenderContext getContext();

    void addChild(NodeContentProvider node);

    NodeContentProvider asNode();

    NodeContentProvider getParent();

    int getWidth();

    int getHeight();

    void paint(GC gc);

    /**
     * Lets the item compute its size against this painter's metrics, then stores that size on the
     * node returned by asNode.
     */
    default void applySize(PasswordRevealListener item) {
        Point size = item.measure(this);
        asNode().setSize(size);
    }

    /**
     * Also used by addCountArrow; line settings and points are applied before addChild, so the
     * child is complete when it is attached.
     */
    default ArchiveSourcePage addArrow(int width, Color color, int style, GridCell... points) {
        ArchiveSourcePage direction = getFactory().createArrow(asNode());
        direction.setLine(width, color, style);
        direction.setPoints(points);
        addChild(direction);
        return direction;
    }

    default InfoBox addInfoBox(DetailHeader info) {
        InfoBox box = getFactory().createInfoBox(asNode());
        box.setInfo(info);
        addChild(box);
        return box;
    }

    /**
     * An empty result (count 0) gets a dashed line and every other count a solid one; width grows
     * with the count's digits.
     */
    default ArchiveSourcePage addCountArrow(long count, GridCell... points) {
        // The line style depends on whether any document was returned.
        return addArrow(
                getLineWidth(count),
                Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)),
                count == 0 ? SWT.LINE_DASH : SWT.LINE_SOLID,
                points);
    }

    default AuthSettings addCount(long count) {
        AuthSettings label = getFactory().createCountLabel(asNode());
        label.setCount(count);
        addChild(label);
        return label;
    }

    default DurationCell addDuration(long millis) {
        DurationCell label = getFactory().createDurationLabel(asNode());
        label.setMillis(millis);
        addChild(label);
        return label;
    }

    /**
     * Examples: 0 or any negative value gives 1, 250 gives floor(log10 250)+1 = 3, and 12000 gives
     * 5, so an arrow's thickness tracks the digit count.
     */
    default int getLineWidth(long value) {
        // The line width grows with the number of digits (order of magnitude + 1).
        return CountNode.orderOfMagnitude(value) + 1;
    }

    default AlwaysShowAuthDbListener addLabel(String label) {
        AlwaysShowAuthDbListener diff = getFactory().createLabel(asNode());
        diff.setText(label);
        addChild(diff);
        return diff;
    }

    default ContentElement addContent(SecurityLinkListener content, int x, int y) {
        ContentElement node = getFactory().createContent(asNode());
        node.setContent(content);
        node.setPosition(x, y);
        addChild(node);
        return node;
    }

    default TextLabel addText(String label) {
        TextLabel text = getFactory().createTextLabel(asNode());
        text.setText(label);
        addChild(text);
        return text;
    }

    default ManualDbListener addLine(PlanStage stage) {
        ManualDbListener line = getFactory().createLine(asNode());
        line.setStage(stage);
        addChild(line);
        return line;
    }

    default StateMap addTitle(String label) {
        StateMap node = getFactory().createTitle(asNode());
        node.setText(label);
        addChild(node);
        return node;
    }

    /**
     * Casts the context's factory; a context holding any other factory type makes every add method
     * throw ClassCastException.
     */
    default ElementFactory getFactory() {
        return (ElementFactory) getContext().getFactory();
    }

    default Composite getParentComposite() {
        return getView().getParent();
    }

    default Display getDisplay() {
        return getView().getDisplay();
    }

    default Font getFont() {
        return FontUtils.getFontForDisplay(FontKind.EXPLAIN_RENDERING_FONT, getDisplay());
    }

    /**
     * measureText uses this too, so text is measured with the same font that draws it.
     */
    default void setupGC(GC gc) {
        gc.setFont(getFont());
        gc.setForeground(Theme.getColor("text", getSystemColor(SWT.COLOR_BLACK)));

        // Antialiasing is turned off on Mac.
        if (Platform.isMac()) gc.setAntialias(SWT.OFF);
    }

    default PlanView getView() {
        return (PlanView) getContext().getView();
    }

    default Color getSystemColor(int color) {
        return getDisplay().getSystemColor(color);
    }

    /**
     * Matches PlanView's own choice: the theme's secondary background when theming is on,
     * otherwise the display's white.
     */
    default Color getBackgroundColor() {
        return ThemeSettings.INSTANCE.isEnabled()
                ? Theme.getColor("secondary-background")
                : getSystemColor(SWT.COLOR_WHITE);
    }

    /**
     * A fresh GC on the parent composite is set up like a drawing GC so the extent matches what
     * gets painted; the finally block disposes it even if measuring throws.
     */
    default Point measureText(String text) {
        GC gc = new GC(getParentComposite());
        try {
            setupGC(gc);
            return gc.textExtent(text);
        } finally {
            gc.dispose();
        }
    }

    /**
     * Interface fields are implicitly public static final, so this one-slot array is shared by
     * every Painter; only its element changes, holding the measured size of "X".
     */
    Point[] cache = new Point[] { null };

    /**
     * The first call measures with the current font and later calls reuse that result, so
     * getCharWidth and getCharHeight give the same values for all painters; the shown code fills
     * the slot only while it is empty.
     */
    default Point getCharSize() {
        if (cache[0] == null)
            cache[0] = measureText("X");
        return cache[0];
    }

    default int getCharWidth() {
        return getCharSize().x;
    }

    default int getCharHeight() {
        return getCharSize().y;
    }

}
