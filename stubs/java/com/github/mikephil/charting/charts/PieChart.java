/*
 * Draws each slice with a sweep of 360 degrees times its share of the total, starting at
 * rotationAngle, and places each label at the middle angle of its slice.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart's PieChart: a plain view that draws its data's slices, hole, centre
 * text and value labels. It handles no touch and draws no highlights, see-through ring or extra
 * offsets, so the settings for those are accepted and ignored.
 */
public class PieChart extends View {
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pie = new RectF();
    private PieData data;
    private CharSequence centerText = "";
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private boolean usePercentValues;
    private float holeRadius = 50f;
    private float rotationAngle = 270f;

    public PieChart(Context context) {
        super(context);
    }

    public Description getDescription() {
        return description;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {}

    public void setDragDecelerationFrictionCoef(float coefficient) {}

    public void setRotationEnabled(boolean enabled) {}

    public void setHighlightPerTapEnabled(boolean enabled) {}

    public void highlightValues(Highlight[] highlights) {}

    public void setTransparentCircleColor(int color) {}

    public void setTransparentCircleRadius(float percent) {}

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** The hole's radius, as a percentage of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** When true, each label shows its slice's percentage of the total instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data == null ? null : data.getDataSet();
        int count = set == null ? 0 : set.getEntryCount();
        float total = 0f;
        for (int i = 0; i < count; i++) {
            total += set.getEntryForIndex(i).getValue();
        }
        // With no data set, this stub draws nothing, whereas MPAndroidChart's charts draw their
        // no-data text.
        if (total <= 0f) {
            return;
        }
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = Math.min(width, height) / 2f * (outside ? 0.75f : 1f);
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        float gap = count > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
        pie.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = rotationAngle;
        for (int i = 0; i < count; i++) {
            float sweep = set.getEntryForIndex(i).getValue() / total * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(pie, angle + gap / 2f, Math.max(sweep - gap, 0f), true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, inner, paint);
        }
        if (drawCenterText) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(12f));
            paint.setTextAlign(Paint.Align.CENTER);
            drawCentred(canvas, centerText, cx, cy);
        }
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(dp(data.getValueTextSize()));
        float labelRadius = outside ? radius * 1.1f : (radius + inner) / 2f;
        angle = rotationAngle;
        for (int i = 0; i < count; i++) {
            float value = set.getEntryForIndex(i).getValue();
            double middle = Math.toRadians(angle + value / total * 180f);
            angle += value / total * 360f;
            float x = cx + labelRadius * (float) Math.cos(middle);
            float y = cy + labelRadius * (float) Math.sin(middle);
            paint.setTextAlign(!outside ? Paint.Align.CENTER : x >= cx ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float shown = usePercentValues ? value / total * 100f : value;
            drawCentred(canvas, data.getValueFormatter().getFormattedValue(shown), x, y);
        }
    }

    /** Draws the text vertically centred on y, aligned on x as the paint says. */
    private void drawCentred(Canvas canvas, CharSequence text, float x, float y) {
        canvas.drawText(text, 0, text.length(), x, y - (paint.ascent() + paint.descent()) / 2f, paint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
