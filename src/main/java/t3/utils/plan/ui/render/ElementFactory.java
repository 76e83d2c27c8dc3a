package t3.utils.plan.ui.render;

import t3.utils.plan.ui.NodeContentProvider;
import t3.utils.plan.ui.RenderContext;
import t3.utils.plan.ui.render.elements.AlwaysShowAuthDbListener;
import t3.utils.plan.ui.render.elements.ArchiveSourcePage;
import t3.utils.plan.ui.render.elements.AuthSettings;
import t3.utils.plan.ui.render.elements.ContentElement;
import t3.utils.plan.ui.render.elements.DurationCell;
import t3.utils.plan.ui.render.elements.InfoBox;
import t3.utils.plan.ui.render.elements.ManualDbListener;
import t3.utils.plan.ui.render.elements.StateMap;
import t3.utils.plan.ui.render.elements.TextLabel;

/**
 * Creates the elements of a plan diagram under a parent node, within one render context; the
 * parent may be null for elements that are added to a node group afterwards.
 */
public class ElementFactory {
    private final RenderContext context;

    public ElementFactory(RenderContext context) {
        this.context = context;
    }

    public ArchiveSourcePage createArrow(NodeContentProvider parent) {
        return init(new ArchiveSourcePage(parent));
    }

    public InfoBox createInfoBox(NodeContentProvider parent) {
        return init(new InfoBox(parent));
    }

    public AuthSettings createCountLabel(NodeContentProvider parent) {
        return init(new AuthSettings(parent));
    }

    public DurationCell createDurationLabel(NodeContentProvider parent) {
        return init(new DurationCell(parent));
    }

    public AlwaysShowAuthDbListener createLabel(NodeContentProvider parent) {
        return init(new AlwaysShowAuthDbListener(parent));
    }

    public ContentElement createContent(NodeContentProvider parent) {
        return init(new ContentElement(parent));
    }

    public TextLabel createTextLabel(NodeContentProvider parent) {
        return init(new TextLabel(parent));
    }

    public ManualDbListener createLine(NodeContentProvider parent) {
        return init(new ManualDbListener(parent));
    }

    public StateMap createTitle(NodeContentProvider parent) {
        return init(new StateMap(parent));
    }

    private <T extends NodeContentProvider> T init(T node) {
        node.setContext(context);
        return node;
    }
}
