/*
 * Holds a fixed rectangle tied to one ExplainRenderer; subclasses derive viewports for plan nodes
 * through createFor and use the protected conversions.
 */
package t3.utils.plan.ui;

/** 
 * The viewport defines the 2D view over the contents of the attached stage.
 * It converts between local and absolute coordinates and does range checks on them.
 */
public abstract class Viewport {

    private final ExplainRenderer renderer;
    private final int originX;
    private final int originY;
    private final int width;
    private final int height;

    protected Viewport(ExplainRenderer renderer, int originX, int originY, int width, int height) {
        this.renderer = renderer;
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
    }

    protected ExplainRenderer getRenderer() {
        return renderer;
    }

    protected int getOriginX() {
        return originX;
    }

    protected int getOriginY() {
        return originY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Local ranges are half-open: with originX 10 and width 5, local 0 to 4 map to 10 to 14, and
     * local 5 or -1 throws ViewportException.
     */
    protected int toAbsoluteX(int x) {
        if (x < 0 || x >= width)
            throw new ViewportException("x coordinate outside the viewport");

        return originX + x;
    }

    protected int toAbsoluteY(int y) {
        if (y < 0 || y >= height)
            throw new ViewportException("y coordinate outside the viewport");

        return originY + y;
    }

    /**
     * The same check runs on absolute values: for that viewport, absolute 14 gives local 4, while
     * 9 or 15 throw.
     */
    protected int toLocalX(int x) {
        if (x < originX || x >= originX + width)
            throw new ViewportException("x coordinate outside the viewport");

        return x - originX;
    }

    protected int toLocalY(int y) {
        if (y < originY || y >= originY + height)
            throw new ViewportException("y coordinate outside the viewport");

        return y - originY;
    }

    public abstract Viewport createFor(PlanNode stage);
}
