/*
 * A fluent builder base in which the self type T lets each setter return the subclass, so chained
 * calls keep the subclass methods. Each setter replaces the earlier value, and paint and size
 * become providers that return the same value for every position.
 */
package app.decoration;

import android.content.Context;
import android.graphics.Paint;

/**
 * Collects a divider decoration's settings: a paint, or a colour with a size; with neither, the
 * theme's list divider drawable is used.
 */
public class BaseBuilder<T extends BaseBuilder<T>> {
    final Context context;
    BaseDecoration.PaintProvider paintProvider;
    BaseDecoration.HeightProvider heightProvider;
    /**
     * Boxed so that null can mean no colour was set.
     */
    Integer color;

    public BaseBuilder(Context context) {
        this.context = context;
    }

    public T paint(final Paint paint) {
        paintProvider = (position, parent) -> paint;
        return self();
    }

    public T color(final int color) {
        this.color = color;
        return self();
    }

    public T size(final int size) {
        heightProvider = (position, parent) -> size;
        return self();
    }

    /** A paint carries its own colour and stroke width, so it excludes color and size. */
    protected void validate() {
        // Throws when a paint is combined with color or size; color alone or size alone passes.
        if (paintProvider != null && (color != null || heightProvider != null)) {
            throw new IllegalArgumentException("Set color and stroke width on the Paint, not on the builder.");
        }
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
