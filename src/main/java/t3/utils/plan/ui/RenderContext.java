package t3.utils.plan.ui;

import java.util.List;

import t3.utils.plan.AllRolesListener;
import t3.utils.plan.ui.render.ElementFactory;
import t3.utils.plan.ui.render.PlanView;

/**
 * What the nodes of one rendering of a plan share: the plan, the view it is drawn on, the factory
 * of its elements and the root of its node tree.
 */
public class RenderContext {
    private final AllRolesListener plan;
    private final PlanView view;
    private final ElementFactory factory;
    private final NoteTreeView root = new NoteTreeView();
    private final HitTester hitTester = new HitTester();

    public RenderContext(AllRolesListener plan, PlanView view) {
        this.plan = plan;
        this.view = view;
        this.factory = new ElementFactory(this);
        root.setContext(this);
    }

    public AllRolesListener getPlan() {
        return plan;
    }

    public PlanView getView() {
        return view;
    }

    public ElementFactory getFactory() {
        return factory;
    }

    public NoteTreeView getRoot() {
        return root;
    }

    public HitTester getHitTester() {
        return hitTester;
    }

    /**
     * Finds the innermost node under a point of the diagram.
     */
    public static class HitTester {

        /** The deepest node at the point, the later of overlapping siblings first, or null. */
        public NodeContentProvider findAt(NodeContentProvider node, int x, int y) {
            List<NodeContentProvider> children = node.getChildren();
            for (int i = children.size() - 1; i >= 0; i--) {
                NodeContentProvider hit = findAt(children.get(i), x, y);
                if (hit != null)
                    return hit;
            }
            return node.getBounds().contains(x, y) ? node : null;
        }
    }
}
