/*
 * Lays out the result region of the plan diagram: a title, a count arrow, a line to the plan's
 * root stage, a count label and a trailing blank label. bind only adopts the stage's render
 * context, and build reads the plan and its root stage from that context, so bind must run first.
 * Each element is created through Painter's add methods and positioned relative to the element
 * placed before it. It is then attached with parent.add, since this class's addChild does nothing
 * and its asNode returns null.
 */
package t3.utils.plan.ui.render;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.plan.AllRolesListener;
import t3.utils.plan.PlanStage;
import t3.utils.plan.ui.GridCell;
import t3.utils.plan.ui.MultiIteratorNode;
import t3.utils.plan.ui.MultiIteratorView;
import t3.utils.plan.ui.NodeContentProvider;
import t3.utils.plan.ui.NoteTreeView;
import t3.utils.plan.ui.TextNote;
import t3.utils.plan.ui.render.elements.ArchiveSourcePage;
import t3.utils.plan.ui.render.elements.AuthSettings;
import t3.utils.plan.ui.render.elements.ManualDbListener;
import t3.utils.plan.ui.render.elements.StateMap;
import t3.utils.plan.ui.render.elements.TextLabel;

/**
 * Node for the query result.
 */
public class ResultNode extends MultiIteratorView implements Painter {

    /**
     * The result node draws the whole plan of the node's context.
     */
    @Override
    public void bind(MultiIteratorNode stage) {
        // Takes the stage's shared context rather than the stage itself, so build draws from the
        // whole plan.
        setContext(stage.getContext());
    }

    @Override
    public void build(NoteTreeView parent) {
        AllRolesListener plan = getContext().getPlan();
        PlanStage root = plan.getRoot();
        // The root stage's returned count drives the arrow width, its dash style and the count
        // label.
        long count = root.getNReturned();

        int lineHeight = getCharHeight();
        // Spacing is in character units from Painter's shared metrics, with two character widths
        // as the left margin.
        int colWidth = 2 * getCharWidth();

        // Region title.
        StateMap title = addTitle(plan.isFailed() ? "Failure" : "Result");
        // The title sits one line down and two characters in; with an 8×16 character cell that is
        // x 16, y 16.
        title.setY(lineHeight);
        title.setX(colWidth);
        parent.add(title);

        // Arrow from the query to the results.
        ArchiveSourcePage arrow = addCountArrow(count,
                new GridCell(getCharWidth() * 10, 0),
                new GridCell(0, 0));
        // Centres the arrow vertically on a point one line below the title's top; for example,
        // title top 16, character height 16 and arrow height 10 give y = 27. Its points run from
        // ten character widths out back to the origin.
        arrow.setY(title.getTop() + getCharHeight() - arrow.getHeight() / 2);
        arrow.setX(title.getRight());
        arrow.setNote(new TextNote("Query result",
                "The produced documents are returned as a result of the query"));
        parent.add(arrow);

        // Line to the root stage.
        ManualDbListener line = addLine(root);
        // The line starts level with the title's top, just where the arrow ends.
        line.setY(title.getTop());
        line.setX(arrow.getRight());
        parent.add(line);

        // Document count.
        if (count >= 0) {
            // Only non-negative counts get a label, right-aligned one character before the arrow's
            // right end and raised half the arrow head size above the title's top.
            AuthSettings dur = addCount(count);
            dur.setNote(new TextNote("Document count", String.format("%d document(s)", count)));
            dur.setX(arrow.getRight() - dur.getWidth() - getCharWidth());
            dur.setY(title.getTop() - arrow.getHeadSize() / 2);
            parent.add(dur);
        }

        // Blank text at the end of the line.
        TextLabel dbLabel = addText("  ");
        // The two-space label is anchored at the line's bottom-right corner.
        dbLabel.setX(line.getRight());
        dbLabel.setY(line.getBottom());
        parent.add(dbLabel);
    }

    @Override
    public int getWidth() {
        // Reports no size of its own; what build creates is sized and placed element by element.
        return -1;
    }

    @Override
    public int getHeight() {
        return -1;
    }

    @Override
    public void paint(GC gc) {

    }

    @Override
    public NodeContentProvider getParent() {
        return null;
    }

    @Override
    public void addChild(NodeContentProvider node) {

    }

    @Override
    public NodeContentProvider asNode() {
        return null;
    }

    private void addFrame(NoteTreeView parent) {
        Color paintColor = Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

        // Corner lines.
        ArchiveSourcePage b1 = addArrow(1, paintColor, SWT.LINE_SOLID,
                new GridCell(0, 50), new GridCell(0, 0), new GridCell(50, 0));
        // Four one-pixel corner polylines, each spanning 50 by 50, sit at offsets 25 and 225,
        // forming the corners of a square from 25 to 275.
        b1.setX(25);
        b1.setY(25);
        parent.add(b1);

        ArchiveSourcePage b2 = addArrow(1, paintColor, SWT.LINE_SOLID,
                new GridCell(0, 0), new GridCell(50, 0), new GridCell(50, 50));
        b2.setX(225);
        b2.setY(25);
        parent.add(b2);

        ArchiveSourcePage b3 = addArrow(1, paintColor, SWT.LINE_SOLID,
                new GridCell(50, 0), new GridCell(50, 50), new GridCell(0, 50));
        b3.setX(225);
        b3.setY(225);
        parent.add(b3);

        ArchiveSourcePage b4 = addArrow(1, paintColor, SWT.LINE_SOLID,
                new GridCell(50, 50), new GridCell(0, 50), new GridCell(0, 0));
        b4.setX(25);
        b4.setY(225);
        parent.add(b4);

        // Edge segments.
        ArchiveSourcePage f1 = addArrow(5, paintColor, SWT.LINE_SOLID,
                new GridCell(0, 50), new GridCell(0, 0));
        // Width-5 segments, 50 long, run inward from the middle of each side of that square at
        // coordinate 150.
        f1.setX(150);
        f1.setY(25);
        parent.add(f1);

        ArchiveSourcePage f2 = addArrow(5, paintColor, SWT.LINE_SOLID,
                new GridCell(0, 0), new GridCell(50, 0));
        f2.setX(225);
        f2.setY(150);
        parent.add(f2);

        ArchiveSourcePage f3 = addArrow(5, paintColor, SWT.LINE_SOLID,
                new GridCell(0, 0), new GridCell(0, 50));
        f3.setX(150);
        f3.setY(225);
        parent.add(f3);

        ArchiveSourcePage f4 = addArrow(5, paintColor, SWT.LINE_SOLID,
                new GridCell(50, 0), new GridCell(0, 0));
        f4.setX(25);
        f4.setY(150);
        parent.add(f4);
    }

}
