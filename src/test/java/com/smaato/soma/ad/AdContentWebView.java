package com.smaato.soma.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.webkit.WebView;

/**
 * Test stand-in for an ad SDK's banner WebView (its class is in the SDK's package): its content
 * is two coloured halves; an animated one changes its left colour on every draw.
 */
public class AdContentWebView extends WebView {
    private final int left;
    private final int right;
    /** Set to false, an animated one stops changing. */
    public boolean animated;
    private int frames;

    public AdContentWebView(Context context, int left, int right, boolean animated) {
        super(context);
        this.left = left;
        this.right = right;
        this.animated = animated;
    }

    /**
     * Takes the size and place its layout gives it, which Robolectric's WebView leaves unset.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        setLeft(left);
        setTop(top);
        setRight(right);
        setBottom(bottom);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(animated ? left + frames++ : left);
        canvas.drawRect(0, 0, getWidth() / 2f, getHeight(), paint);
        paint.setColor(right);
        canvas.drawRect(getWidth() / 2f, 0, getWidth(), getHeight(), paint);
    }
}
