/*
 * Tab folder that, when its parent sits inside a SashForm, draws a toggle button at the right of
 * the tab header and collapses or restores its sash pane on click. The painter and the click
 * handler both get the button from computeButtonPlacement. A click inside the returned icon
 * rectangle calls toggleSashWeights, which flips the SashForm weights and redraws. Weights are in
 * thousandths, and the collapsed share is whatever leaves only the header and the parent's grid
 * margins visible.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

public class SashTabFolder extends TabFolderBase
{
    private final SashForm sashForm;

    /**
     * Weights restored on expand; each collapse replaces them with the weights in use at that
     * moment.
     */
    private int[] savedWeights = {70, 30};

    Image collapseIcon = IconFactory.getImage(IconName.CollapseUp);
    Image expandIcon = IconFactory.getImage(IconName.ExpandDown);

    public SashTabFolder(final Composite parent, final boolean darkTheme)
    {
        super(parent, darkTheme);

        Composite composite = parent.getParent();

        // Only the grandparent is checked; with any other container, sashForm stays null and no
        // listeners are added, so computeButtonPlacement and toggleSashWeights are never reached.
        if (composite instanceof SashForm)
        {
            sashForm = ((SashForm) composite);
        }
        else
        {
            sashForm = null;
            return;
        }

        addPaintListener(
                e ->
                {
                    // With no selected tab there is no page to measure, so nothing is drawn.
                    if (getSelection() == null)
                        return;
                    IconPlacement placement = computeButtonPlacement();
                    e.gc.drawImage(placement.getIcon(), placement.getX(), placement.getY());
                });

        // A click on the header button collapses or restores the folder.
        addMouseListener(MouseListener.mouseUpAdapter(
                e ->
                {
                    if (getSelection() == null)
                        return;
                    IconPlacement placement = computeButtonPlacement();
                    Rectangle icon = placement.getIcon().getBounds();
                    if (new Rectangle(placement.getX(), placement.getY(), icon.width, icon.height).contains(e.x, e.y))
                        toggleSashWeights();
                }));
        // Redraws on resize so the button moves to the new right edge and its icon reflects the
        // new weights.
        addListener(SWT.Resize, e -> redraw());
    }

    final IconPlacement computeButtonPlacement()
    {
        int otherSpacing = 0;

        Layout layout = getParent().getLayout();
        if (layout instanceof GridLayout)
        {
            GridLayout gridLayout = (GridLayout) layout;
            otherSpacing = gridLayout.marginTop + gridLayout.marginBottom;
        }

        Rectangle bounds = getBounds();

        // Folder height minus the selected page's height gives the header height, to which the
        // parent's top and bottom grid margins are added.
        double otherHeight = bounds.height - getSelection().getControl().getBounds().height + otherSpacing;

        // Scaled to thousandths of the sash height: 40 px of header and margins in a 400 px sash
        // gives 40 / 400 * 1000 = 100.
        int weight = (int) (otherHeight / sashForm.getBounds().height * 100 * 10);

        Image image;

        // A second weight equal to that value means the pane is collapsed; collapseIcon is chosen
        // then, and expandIcon otherwise.
        if (sashForm.getWeights()[1] == weight)
        {
            image = collapseIcon;
        }
        else
        {
            image = expandIcon;
        }


        // The button sits 30 px in from the right edge and is centred vertically on the tab
        // header.
        int x = bounds.x + bounds.width - 30;
        int y = bounds.y + getTabHeight() / 2 - image.getBounds().height / 2;

        return new IconPlacement(image, x, y);
    }

    final void toggleSashWeights()
    {
        int otherSpacing = 0;

        Layout layout = getParent().getLayout();
        if (layout instanceof GridLayout)
        {
            GridLayout gridLayout = (GridLayout) layout;
            otherSpacing = gridLayout.marginTop + gridLayout.marginBottom;
        }

        Rectangle bounds = getBounds();

        double otherHeight = bounds.height - getSelection().getControl().getBounds().height + otherSpacing;

        // weight (out of 1000) that leaves only the tab header of this folder visible
        int interval = (int) (otherHeight / sashForm.getBounds().height * 100 * 10);

        int[] weights = sashForm.getWeights();

        // The collapsed state is recognised only with exactly two panes whose second weight equals
        // the header share. With the numbers above, {900, 100} restores savedWeights, and any
        // other weights are stored and replaced by {900, 100}.
        if (weights.length == 2 && weights[1] == interval)
        {
            sashForm.setWeights(savedWeights);
        }
        else
        {
            savedWeights = weights;
            sashForm.setWeights(
                    new int[]{1000 - interval, interval});
        }

        redraw();
    }

    @Override
    protected CTabFolderRenderer createRenderer(final boolean darkTheme)
    {
        return new SashTabRenderer(this, this, darkTheme);
    }

}
