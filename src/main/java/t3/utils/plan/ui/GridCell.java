/*
 * Immutable integer pair for a grid position, with value equality so it works as a hash key.
 */
package t3.utils.plan.ui;

import java.util.Objects;

/** Grid cell coordinates. */
public class GridCell {

    public final int x;
    public final int y;

    public GridCell(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a plain GridCell.
        if (o == null || getClass() != o.getClass()) return false;

        GridCell gridCell = (GridCell)o;

        if (x != gridCell.x) return false;
        return y == gridCell.y;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }
}
