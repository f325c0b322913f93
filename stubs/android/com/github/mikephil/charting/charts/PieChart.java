/* Stand-in for MPAndroidChart's PieChart (not served here): a View that draws the slices of its
 * PieData as arcs in their colours, sized by value, with the donut hole and its translucent ring,
 * the value label (the slice's percent of the total when percent values are on) and entry label
 * of each slice, the centre text and a legend (colour square and label per entry). Only the members the app calls are here. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.HashSet;
import java.util.Set;

/**
 * Extends View directly rather than MPAndroidChart's PieRadarChartBase. The setters that keep a
 * value only store it and invalidate, and onDraw paints the finished pie in one pass: the legend
 * first, which may shrink the drawing area, then slices, hole, labels and centre text.
 */
public class PieChart extends View {
    private static final float LEGEND_TEXT_DP = 10f;
    private static final float LEGEND_FORM_DP = 8f;
    private static final float LEGEND_FORM_GAP_DP = 5f;
    private static final float LEGEND_SIDE_GAP_DP = 5f;
    private static final float CENTER_TEXT_DP = 12f;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private boolean usePercentValues;
    private CharSequence centerText = "";
    private Typeface centerTextTypeface;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float rotationAngle = 270f;
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;
    private int entryLabelColor = Color.WHITE;
    private Typeface entryLabelTypeface;
    private float entryLabelTextSize = 13f;
    private final Set<Integer> highlighted = new HashSet<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    // Geometry of the current draw.
    private float centreX;
    private float centreY;
    private float radius;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public Description getDescription() {
        return description;
    }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    /** The stand-in does not handle touch, so this and the two touch switches below do nothing. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
        invalidate();
    }

    public void setCenterText(CharSequence text) {
        centerText = text != null ? text : "";
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
        invalidate();
    }

    /** Alpha 0..255 of the translucent ring around the hole. */
    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
        invalidate();
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
        invalidate();
    }

    /** Radius of the translucent ring in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
        invalidate();
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = normalise(angle);
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** The stand-in draws the final state at once, so this only redraws. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
        invalidate();
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        entryLabelTypeface = typeface;
        invalidate();
    }

    /** Size of the entry labels in dp. */
    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
        invalidate();
    }

    /** New data also clears any highlight. */
    public void setData(PieData data) {
        this.data = data;
        highlighted.clear();
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Highlights the slices whose index is the x of each highlight; null clears all. */
    public void highlightValues(Highlight[] highs) {
        highlighted.clear();
        if (highs != null) {
            for (Highlight h : highs) {
                if (h != null) {
                    highlighted.add((int) h.getX());
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, unlike MPAndroidChart, whose chart draws its
        // no-data text instead.
        if (data == null || data.getDataSet() == null || data.getDataSet().getEntryCount() == 0) {
            return;
        }
        PieDataSet set = data.getDataSet();
        RectF area = new RectF(getPaddingLeft() + dp(extraLeft), getPaddingTop() + dp(extraTop),
                getWidth() - getPaddingRight() - dp(extraRight),
                getHeight() - getPaddingBottom() - dp(extraBottom));
        drawLegend(canvas, set, area);

        float shift = dp(set.getSelectionShift());
        radius = Math.min(area.width(), area.height()) / 2f - shift;
        if (radius <= 0) {
            return;
        }
        centreX = area.centerX();
        centreY = area.centerY();
        float total = data.getYValueSum();
        drawSlices(canvas, set, total, shift);
        drawHole(canvas);
        drawLabels(canvas, set, total);
        drawCenterText(canvas);
    }

    private void drawSlices(Canvas canvas, PieDataSet set, float total, float shift) {
        int visible = 0;
        for (PieEntry entry : set.getEntries()) {
            if (entry.getValue() > 0) {
                visible++;
            }
        }
        float gapDegrees = visible > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sweepOf(set.getEntryForIndex(i), total);
            if (sweep > 0) {
                float r = highlighted.contains(i) ? radius + shift : radius;
                box.set(centreX - r, centreY - r, centreX + r, centreY + r);
                float gap = Math.min(gapDegrees, sweep / 2f);
                paint.setColor(set.getColor(i));
                canvas.drawArc(box, angle + gap / 2f, sweep - gap, true, paint);
            }
            angle += sweep;
        }
    }

    private void drawHole(Canvas canvas) {
        if (!drawHole) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        if (transparentCircleRadiusPercent > holeRadiusPercent && transparentCircleAlpha > 0) {
            int alpha = Color.alpha(transparentCircleColor) * Math.min(255, transparentCircleAlpha) / 255;
            paint.setColor(transparentCircleColor);
            paint.setAlpha(alpha);
            canvas.drawCircle(centreX, centreY, radius * transparentCircleRadiusPercent / 100f, paint);
        }
        paint.setColor(holeColor);
        canvas.drawCircle(centreX, centreY, radius * holeRadiusPercent / 100f, paint);
    }

    private void drawLabels(Canvas canvas, PieDataSet set, float total) {
        float inner = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        float labelRadius = drawHole ? (inner + radius) / 2f : radius * 0.6f;
        textPaint.setTextAlign(Paint.Align.CENTER);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = sweepOf(entry, total);
            if (sweep > 0) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float x = centreX + (float) (labelRadius * Math.cos(middle));
                float y = centreY + (float) (labelRadius * Math.sin(middle));
                float shown = usePercentValues && total != 0 ? entry.getValue() / total * 100f : entry.getValue();
                String value = data.getValueFormatter().getFormattedValue(shown);
                String label = entry.getLabel();

                setText(dp(data.getValueTextSize()), data.getValueTextColor(), data.getValueTypeface());
                float valueHeight = lineHeight();
                float valueAscent = textPaint.ascent();
                boolean hasLabel = label != null && label.length() > 0;
                float labelHeight = 0f;
                if (hasLabel) {
                    setText(dp(entryLabelTextSize), entryLabelColor, entryLabelTypeface);
                    labelHeight = lineHeight();
                }
                float top = y - (valueHeight + labelHeight) / 2f;
                if (hasLabel) {
                    canvas.drawText(label, x, top + valueHeight - textPaint.ascent(), textPaint);
                }
                setText(dp(data.getValueTextSize()), data.getValueTextColor(), data.getValueTypeface());
                canvas.drawText(value, x, top - valueAscent, textPaint);
            }
            angle += sweep;
        }
    }

    private void drawCenterText(Canvas canvas) {
        if (!drawCenterText || centerText == null || centerText.length() == 0) {
            return;
        }
        setText(dp(CENTER_TEXT_DP), Color.BLACK, centerTextTypeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
        String[] lines = centerText.toString().split("\n");
        float height = lineHeight();
        float top = centreY - height * lines.length / 2f;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], centreX, top + i * height - textPaint.ascent(), textPaint);
        }
    }

    /** Draws one colour square and label per entry, and takes its room out of area unless inside. */
    private void drawLegend(Canvas canvas, PieDataSet set, RectF area) {
        setText(dp(LEGEND_TEXT_DP), Color.BLACK, null);
        textPaint.setTextAlign(Paint.Align.LEFT);
        int count = set.getEntryCount();
        float form = dp(LEGEND_FORM_DP);
        float formGap = dp(LEGEND_FORM_GAP_DP);
        float lineHeight = Math.max(lineHeight(), form);
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float[] itemWidths = new float[count];
        float width = 0f;
        for (int i = 0; i < count; i++) {
            String label = set.getEntryForIndex(i).getLabel();
            itemWidths[i] = form + formGap + (label != null ? textPaint.measureText(label) : 0f);
            width = vertical ? Math.max(width, itemWidths[i]) : width + itemWidths[i];
        }
        if (!vertical && count > 1) {
            width += (count - 1) * dp(legend.getXEntrySpace());
        }
        float height = vertical ? count * lineHeight + (count - 1) * dp(legend.getYEntrySpace()) : lineHeight;

        float left;
        switch (legend.getHorizontalAlignment()) {
            case RIGHT:
                left = area.right - width;
                break;
            case CENTER:
                left = area.centerX() - width / 2f;
                break;
            default:
                left = area.left;
        }
        float top;
        switch (legend.getVerticalAlignment()) {
            case TOP:
                top = area.top + dp(legend.getYOffset());
                break;
            case BOTTOM:
                top = area.bottom - height - dp(legend.getYOffset());
                break;
            default:
                top = area.centerY() - height / 2f;
        }

        float x = left;
        float y = top;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            paint.setColor(set.getColor(i));
            float formTop = y + (lineHeight - form) / 2f;
            canvas.drawRect(x, formTop, x + form, formTop + form, paint);
            String label = set.getEntryForIndex(i).getLabel();
            if (label != null) {
                float baseline = y + (lineHeight - lineHeight()) / 2f - textPaint.ascent();
                canvas.drawText(label, x + form + formGap, baseline, textPaint);
            }
            if (vertical) {
                y += lineHeight + dp(legend.getYEntrySpace());
            } else {
                x += itemWidths[i] + dp(legend.getXEntrySpace());
            }
        }

        if (legend.isDrawInsideEnabled()) {
            return;
        }
        float sideGap = dp(LEGEND_SIDE_GAP_DP);
        if (vertical && legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
            area.right -= width + sideGap;
        } else if (vertical && legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
            area.left += width + sideGap;
        } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            area.top += height + dp(legend.getYOffset());
        } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
            area.bottom -= height + dp(legend.getYOffset());
        }
    }

    private static float sweepOf(PieEntry entry, float total) {
        if (total <= 0 || entry.getValue() <= 0) {
            return 0f;
        }
        return entry.getValue() / total * 360f;
    }

    private static float normalise(float degrees) {
        float d = degrees % 360f;
        return d < 0 ? d + 360f : d;
    }

    private void setText(float size, int color, Typeface typeface) {
        textPaint.setTextSize(size);
        textPaint.setColor(color);
        textPaint.setTypeface(typeface);
    }

    private float lineHeight() {
        return textPaint.descent() - textPaint.ascent();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
