/*
 * Stand-in for StepView (com.shuhart.stepview, not served here): a row of numbered circles with the step
 * labels below; finished steps are filled, the current one is filled and its label bold. Drawn on the canvas,
 * without animation. Only the members the app calls are here.
 */
package com.shuhart.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StepView extends View {
    private static final int DONE_COLOR = Color.rgb(0x3F, 0x51, 0xB5);
    private static final int TODO_COLOR = Color.LTGRAY;

    private final List<String> steps = new ArrayList<>();
    private int currentStep = 0;
    private boolean done = false;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(2 * density);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(12 * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(12 * density);
    }

    /** Sets the step labels and goes back to the first step. */
    public void setSteps(List<String> steps) {
        this.steps.clear();
        this.steps.addAll(steps);
        currentStep = 0;
        done = false;
        invalidate();
    }

    /** Makes the given step current (steps before it show as finished). */
    public void go(int step, boolean animate) {
        currentStep = step;
        invalidate();
    }

    /** Marks all steps up to and including the current one finished. */
    public void done(boolean isDone) {
        done = isDone;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (64 * density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = steps.size();
        if (count == 0) {
            return;
        }
        float cellWidth = (float) getWidth() / count;
        float radius = 12 * density;
        float cy = 8 * density + radius;
        for (int i = 0; i < count; i++) {
            float cx = cellWidth * i + cellWidth / 2;
            boolean finished = i < currentStep || (done && i <= currentStep);
            boolean current = i == currentStep && !done;
            int color = (finished || current) ? DONE_COLOR : TODO_COLOR;
            if (i > 0) {
                linePaint.setColor(i <= currentStep ? DONE_COLOR : TODO_COLOR);
                canvas.drawLine(cx - cellWidth + radius, cy, cx - radius, cy, linePaint);
            }
            circlePaint.setColor(color);
            circlePaint.setStyle(current || finished ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, radius, circlePaint);
            numberPaint.setColor(current || finished ? Color.WHITE : TODO_COLOR);
            canvas.drawText(finished ? "\u2713" : String.valueOf(i + 1), cx, cy + numberPaint.getTextSize() / 3, numberPaint);
            labelPaint.setColor(current ? DONE_COLOR : Color.GRAY);
            labelPaint.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(steps.get(i), cx, cy + radius + 16 * density, labelPaint);
        }
    }
}
