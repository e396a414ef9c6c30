/*
 * A base for RecyclerView dividers. The constructor fixes a DrawMode from the builder, onDraw
 * walks the attached children and draws a divider after each, and getItemOffsets reserves room for
 * it. Subclasses decide only the geometry, through getDividerBounds and setItemOffsets, and both
 * are called only for positions that get a divider.
 */
package app.decoration;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws one divider per item except the last, in the bounds the subclass computes, and reserves
 * the space the subclass asks for.
 */
public abstract class BaseDecoration extends RecyclerView.ItemDecoration {
    private static final int DEFAULT_SIZE = 2;

    public interface PaintProvider {
        Paint getPaint(int position, RecyclerView parent);
    }

    public interface HeightProvider {
        int getHeight(int position, RecyclerView parent);
    }

    public interface DrawableProvider {
        Drawable getDrawable(int position, RecyclerView parent);
    }

    protected final DrawMode mode;
    protected PaintProvider paintProvider;
    protected HeightProvider heightProvider;
    protected DrawableProvider drawableProvider;
    private int color;
    private Paint paint;

    protected BaseDecoration(BaseBuilder<?> builder) {
        // A paint wins over everything, then a colour with a DEFAULT_SIZE stroke of 2 pixels when
        // no size was set. With neither, the theme's listDivider drawable is read once and reused
        // for every position, and the builder's size, possibly null, is kept for the subclass.
        if (builder.paintProvider != null) {
            mode = DrawMode.PAINT;
            paintProvider = builder.paintProvider;
        } else if (builder.color != null) {
            mode = DrawMode.COLOR;
            color = builder.color;
            paint = new Paint();
            heightProvider = builder.heightProvider != null ? builder.heightProvider : (position, parent) -> DEFAULT_SIZE;
        } else {
            mode = DrawMode.DRAWABLE;
            TypedArray a = builder.context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            final Drawable divider = a.getDrawable(0);
            a.recycle();
            drawableProvider = (position, parent) -> divider;
            heightProvider = builder.heightProvider;
        }
    }

    protected abstract Rect getDividerBounds(int position, RecyclerView parent, View child);

    protected abstract void setItemOffsets(Rect outRect, int position, RecyclerView parent);

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The last item gets no divider: with 5 items, positions 0 to 3 get one and 4 does
            // not. Children with NO_POSITION, such as views being removed, are skipped.
            if (position == RecyclerView.NO_POSITION || position >= itemCount - 1) {
                continue;
            }
            Rect bounds = getDividerBounds(position, parent, child);
            if (mode == DrawMode.DRAWABLE) {
                Drawable drawable = drawableProvider.getDrawable(position, parent);
                drawable.setBounds(bounds);
                drawable.draw(c);
            } else {
                if (mode == DrawMode.PAINT) {
                    paint = paintProvider.getPaint(position, parent);
                } else {
                    // COLOR mode reuses one Paint and sets its colour and stroke width for each
                    // divider, so a height provider can vary the thickness by position.
                    paint.setColor(color);
                    paint.setStrokeWidth(heightProvider.getHeight(position, parent));
                }
                c.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Uses the same skip rule as onDraw, so space is reserved exactly where a divider is
        // drawn.
        if (position == RecyclerView.NO_POSITION || position >= parent.getAdapter().getItemCount() - 1) {
            return;
        }
        setItemOffsets(outRect, position, parent);
    }
}
