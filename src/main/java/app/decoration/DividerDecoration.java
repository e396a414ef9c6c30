/*
 * Draws a horizontal divider under each RecyclerView item and reserves matching space below it.
 * The divider's thickness comes from whichever provider the base class holds, checked in the order
 * paint, height, drawable. That one thickness feeds both the item offset and the drawn bounds.
 * Per-position left and right margins come from a MarginProvider, which the builder defaults to
 * zero on both sides.
 */
package app.decoration;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends BaseDecoration {
    /**
     * Supplies horizontal insets in pixels for the divider under the item at the given adapter
     * position.
     */
    public interface MarginProvider {
        int getLeftMargin(int parentAdapterPosition, RecyclerView parent);

        int getRightMargin(int parentAdapterPosition, RecyclerView parent);
    }

    public static class Builder extends BaseBuilder<Builder> {

        /**
         * The default keeps the divider flush with the parent's padding on both sides.
         */
        private MarginProvider marginProvider = new MarginProvider() {
            @Override
            public int getLeftMargin(int parentAdapterPosition, RecyclerView parent) {
                return 0;
            }

            @Override
            public int getRightMargin(int parentAdapterPosition, RecyclerView parent) {
                return 0;
            }
        };

        public Builder(Context context) {
            super(context);
        }

        /**
         * Calls the base builder's validate() before the decoration is constructed.
         */
        public DividerDecoration build() {
            validate();
            return new DividerDecoration(this);
        }
    }

    private MarginProvider marginProvider;

    protected DividerDecoration(Builder builder) {
        super(builder);
        this.marginProvider = builder.marginProvider;
    }

    /**
     * Returns the divider thickness: a paint's stroke width truncated to int, else the height
     * provider's value, else the drawable's intrinsic height. With none of the three set it
     * throws.
     */
    private int getDividerHeight(int parentAdapterPosition, RecyclerView parent) {
        if (paintProvider != null) {
            Paint paint = paintProvider.getPaint(parentAdapterPosition, parent);
            return (int) paint.getStrokeWidth();
        } else if (heightProvider != null) {
            return heightProvider.getHeight(parentAdapterPosition, parent);
        } else if (drawableProvider != null) {
            Drawable drawable = drawableProvider.getDrawable(parentAdapterPosition, parent);
            return drawable.getIntrinsicHeight();
        } else {
            throw new RuntimeException("failed to get size");
        }
    }

    @Override
    protected Rect getDividerBounds(int parentAdapterPosition, RecyclerView parent, View view) {
        final Rect bounds = new Rect(0, 0, 0, 0);
        final int translationX = (int) ViewCompat.getTranslationX(view);
        final int translationY = (int) ViewCompat.getTranslationY(view);
        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

        // Adding the view's translationX keeps the divider aligned with an item that is being
        // moved sideways.
        bounds.left = parent.getPaddingLeft() + marginProvider.getLeftMargin(parentAdapterPosition, parent) + translationX;
        bounds.right = parent.getWidth() - parent.getPaddingRight() - marginProvider.getRightMargin(parentAdapterPosition, parent)  + translationX;

        final int dividerHeight = getDividerHeight(parentAdapterPosition, parent);
        // a drawable fills the whole gap, a line is centred in it
        if (mode == DrawMode.DRAWABLE) {
            bounds.top = view.getBottom() + layoutParams.bottomMargin + translationY;
            bounds.bottom = bounds.top + dividerHeight;
        } else {
            // For a line, the stroke is centred in the gap. With view bottom 100, bottom margin 4
            // and stroke width 6, top and bottom are both 107, the middle of the 6-pixel gap from
            // 104 to 110.
            bounds.top = view.getBottom() + layoutParams.bottomMargin + (dividerHeight / 2) + translationY;
            bounds.bottom = bounds.top;
        }

        return bounds;
    }

    @Override
    protected void setItemOffsets(Rect out, int adapterPosition, RecyclerView parent) {
        // Reserves exactly the divider thickness below each item, which is the gap that
        // getDividerBounds fills or centres in.
        out.set(0, 0, 0, getDividerHeight(adapterPosition, parent));
    }
}
