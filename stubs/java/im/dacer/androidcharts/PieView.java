/*
 * setDate and showPercentLabel store their input and redraw; onDraw fits a centred square, starts
 * each slice where the last one ended, and puts any label a third of the side out along the
 * slice's middle angle.
 */
package im.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Stand-in for the chart library's pie chart (no registry serves it): the slices in list order
 * from twelve o'clock, clockwise, each sweeping percent × 3.6°, with the percent written on it
 * when labels are on. Slices that are not finite numbers are left out.
 */
public class PieView extends View {

    private ArrayList<PieHelper> slices = new ArrayList<>();
    private boolean showPercentLabel;
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label.setColor(Color.WHITE);
        label.setTextAlign(Paint.Align.CENTER);
        label.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDate(ArrayList<PieHelper> list) {
        slices = list == null ? new ArrayList<PieHelper>() : list;
        invalidate();
    }

    public void showPercentLabel(boolean show) {
        showPercentLabel = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()), left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        RectF oval = new RectF(left, top, left + size, top + size);
        float start = -90;
        for (PieHelper slice : slices) {
            if (Float.isNaN(slice.percent) || Float.isInfinite(slice.percent)) continue;
            float sweep = slice.percent * 3.6f;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(slice.color);
            canvas.drawArc(oval, start, sweep, true, paint);
            if (showPercentLabel) {
                double middle = Math.toRadians(start + sweep / 2);
                canvas.drawText(String.format("%.1f%%", slice.percent), oval.centerX() + (float) Math.cos(middle) * size / 3,
                        oval.centerY() + (float) Math.sin(middle) * size / 3, label);
            }
            start += sweep;
        }
    }
}
