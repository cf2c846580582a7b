/*
 * Clips an ImageView's drawing to a shape picked by type. The value TYPE_ROUND gives a rounded
 * rectangle, and any other value gives a circle. Both setters call invalidate, so the next onDraw
 * rebuilds the shape from the current size.
 */
package com.cymevo.duyiguqin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a circle (the default), or with type 1 to a rectangle with rounded corners
 * of roundRadius pixels.
 */
public class CircleImageView extends ImageView {
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    private int type = TYPE_CIRCLE;
    private int roundRadius;
    /**
     * Reused on every draw rather than allocated there. reset in onDraw clears the previous
     * frame's shape.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setRoundRadius(int roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        if (type == TYPE_ROUND) {
            clipPath.addRoundRect(bounds, roundRadius, roundRadius, Path.Direction.CW);
        } else {
            // The radius is half the shorter side. A 200×100 view shows a circle of radius 50
            // centred at (100, 50), and the corners draw nothing.
            clipPath.addCircle(bounds.centerX(), bounds.centerY(), Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        }
        // save and restore keep the clip to the image drawn by super.onDraw.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
