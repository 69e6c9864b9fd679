/*
 * ImageView that draws its content clipped to the largest circle centred in the view. onDraw
 * rebuilds one reused Path each frame and clips the canvas to it around the normal ImageView
 * drawing.
 */
package com.gx.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示的ImageView
 */
public class RoundImageView extends ImageView
{
    private final Path clipPath = new Path();

    public RoundImageView(Context context)
    {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        //按控件内切圆裁剪后再绘制
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        clipPath.reset();
        // A 200x100 view gets a circle of radius 50 centred at (100, 50).
        clipPath.addCircle(centerX, centerY, Math.min(centerX, centerY), Path.Direction.CW);

        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Undoes the clip so later drawing on the same canvas is not cut to the circle.
        canvas.restoreToCount(saveCount);
    }
}
