package com.belvarel.xnote.provider;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

public class ScrimUtil
{
    private ScrimUtil() { }

    /**
     * Makes a drawable that can be used as a scrim over imagery. The scrim fades
     * out using a cubic gradient, so it looks more natural and pleasing.
     *
     * @param baseColor The base color of the scrim. This color's opacity will be
     *                  animated from opaque to transparent.
     *
     * @param numStops The number of stops in the gradient. The higher this number,
     *                 the smoother the gradient will be, but the more CPU and GPU
     *                 power it will consume.
     *
     * @param gravity The orientation of the gradient, specified as a Gravity constant
     *                (e.g., Gravity.TOP, Gravity.BOTTOM, etc.)
     *
     * @return The drawable scrim.
     */
    public static Drawable makeCubicGradientScrimDrawable(int baseColor, 
    		int numStops, int gravity)
    {
        // At least two stops are needed so that numStops - 1 is never zero in the loop below.
        numStops = Math.max(numStops, 2);

        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());
        
        final int[] stopColors = new int[numStops];

        int red = Color.red(baseColor);
        int green = Color.green(baseColor);
        int blue = Color.blue(baseColor);
        int alpha = Color.alpha(baseColor);

        for (int i = 0; i < numStops; i++)
        {
            // x runs evenly from 0 to 1; opacity is x cubed, so with 5 stops the opacities are 0,
            // 0.016, 0.125, 0.42, 1.
            float x = i * 1f / (numStops - 1);
            float opacity = MathHelper.constrain(0, 1, (float)Math.pow(x, 3));
            // Only alpha varies across stops; the RGB of baseColor stays fixed.
            stopColors[i] = Color.argb((int) (alpha * opacity), red, green, blue);
        }

        float startX = 0f, startY = 0f;
        float endX = 0f, endY = 0f;
        // The gradient runs from the transparent end at start to the opaque end at end, so LEFT
        // makes the left edge opaque. With no horizontal gravity both X values stay 0 and the
        // gradient is vertical only.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
        {
            case Gravity.LEFT:
                startX = 1f;
                endX = 0f;
                break;
            case Gravity.RIGHT:
                startX = 0f;
                endX = 1f;
                break;
        }

        // Same rule vertically: TOP puts the opaque colour at the top. If neither axis is set,
        // start equals end and the gradient has no direction.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) 
        {
            case Gravity.TOP:
                startY = 1f;
                endY = 0f;
                break;
            case Gravity.BOTTOM:
                startY = 0f;
                endY = 1f;
                break;
        }

        final float finalStartX = startX;
        final float finalEndX = endX;
        final float finalStartY = startY;
        final float finalEndY = endY;
        
        // The factory rebuilds the shader on every size change so the normalized 0..1 endpoints
        // track the drawable's real bounds.
        paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() 
        {
            @Override
            public Shader resize(int width, int height)
            {
            	LinearGradient linearGradient = new LinearGradient(finalStartX * width, 
                		finalStartY * height, finalEndX * width, finalEndY * height,
                        stopColors, null, Shader.TileMode.CLAMP);
            	return linearGradient;
            }
        });
        return paintDrawable;
    }
}
