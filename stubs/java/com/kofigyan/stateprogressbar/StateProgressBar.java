/*
 * Draws four numbered circles joined by lines, blue up to the current step and grey after it,
 * redrawing when the step changes.
 */
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the step indicator library (no registry serves it): a row of numbered circles, with
 * the steps up to the current one filled and the others grey.
 */
public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final int STATES = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentState = 1;

    public StateProgressBar(Context context) {
        super(context);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCurrentStateNumber(StateNumber stateNumber) {
        currentState = stateNumber.getValue();
        invalidate();
    }

    public int getCurrentStateNumber() {
        return currentState;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) STATES, radius = Math.min(step, getHeight()) / 3f, y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius);
        for (int state = 1; state <= STATES; state++) {
            float x = step * (state - 0.5f);
            paint.setColor(state <= currentState ? Color.rgb(13, 71, 161) : Color.LTGRAY);
            if (state < STATES) canvas.drawLine(x, y, x + step, y, paint);
            canvas.drawCircle(x, y, radius, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(state), x, y + radius / 3f, paint);
        }
    }
}
