// Stand-in for MPAndroidChart's PieChart (MPAndroidChart is not served): a View that draws the
// slices of its data with Canvas.drawArc, the values on them, the hole with the centre text, the
// description and the legend, and turns the pie when dragged. Only the members ActImagem calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.List;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.Utils;

public class PieChart extends View {

    private PieData data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;
    private float holeRadiusPercent = 50f;
    private int transparentCircleAlpha = 100;
    private CharSequence centerText = "";
    /** Where the first slice starts, in degrees clockwise from three o'clock (270 = the top). */
    private float rotation = 270f;
    private float touchStartAngle;
    private float centerX, centerY;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final DecimalFormat valueFormat = new DecimalFormat("###,###,##0.0");

    /**
     * Only the (Context, AttributeSet) constructor exists here; MPAndroidChart's PieChart also has
     * (Context) and (Context, AttributeSet, int).
     */
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        holePaint.setColor(Color.WHITE);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setColor(Color.BLACK);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextSize(dp(12f));
        descriptionPaint.setColor(Color.BLACK);
        descriptionPaint.setTextAlign(Paint.Align.RIGHT);
        descriptionPaint.setTextSize(dp(8f));
        legendPaint.setColor(Color.BLACK);
        legendPaint.setTextSize(dp(10f));
        description.setText("Description Label");
    }

    private static float dp(float value) {
        return Utils.convertDpToPixel(value);
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /** Radius of the hole, in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    /** Alpha of the lighter ring around the hole; 0 hides it. */
    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    /** Size of the centre text, in dp. */
    public void setCenterTextSize(float sizeDp) {
        centerTextPaint.setTextSize(dp(sizeDp));
    }

    /** Whether each slice shows its entry's label under its value. */
    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setDescription(Description description) {
        // Only the text is copied here; MPAndroidChart's Chart.setDescription keeps the given
        // Description object, so its position, colour, size and later changes also apply there.
        this.description.setText(description.getText());
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();

        if (data == null || data.getDataSet().getEntries().isEmpty()) {
            valuePaint.setTextSize(dp(12f));
            canvas.drawText("No chart data available.", (left + right) / 2f, (top + bottom) / 2f, valuePaint);
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();

        // the legend, and the room it takes from the pie when drawn outside it
        float lineHeight = legendPaint.getTextSize() * 1.5f;
        float formSize = dp(8f);
        float legendWidth = 0f;
        float rowWidth = 0f;
        for (PieEntry entry : entries) {
            float w = formSize + dp(3f) + legendPaint.measureText(label(entry));
            legendWidth = Math.max(legendWidth, w);
            rowWidth += w + dp(6f);
        }
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float boxWidth = vertical ? legendWidth : rowWidth;
        float boxHeight = vertical ? lineHeight * entries.size() : lineHeight;
        Legend.LegendHorizontalAlignment across = legend.getHorizontalAlignment();
        Legend.LegendVerticalAlignment down = legend.getVerticalAlignment();
        float legendX = across == Legend.LegendHorizontalAlignment.RIGHT ? right - boxWidth
                : across == Legend.LegendHorizontalAlignment.CENTER ? (left + right - boxWidth) / 2f : left;
        float legendY = down == Legend.LegendVerticalAlignment.BOTTOM ? bottom - boxHeight
                : down == Legend.LegendVerticalAlignment.CENTER ? (top + bottom - boxHeight) / 2f : top;
        float pieLeft = left, pieTop = top, pieRight = right, pieBottom = bottom;
        if (!legend.isDrawInsideEnabled()) {
            if (vertical && across == Legend.LegendHorizontalAlignment.LEFT) pieLeft += boxWidth;
            else if (vertical && across == Legend.LegendHorizontalAlignment.RIGHT) pieRight -= boxWidth;
            else if (down == Legend.LegendVerticalAlignment.TOP) pieTop += boxHeight;
            else if (down == Legend.LegendVerticalAlignment.BOTTOM) pieBottom -= boxHeight;
        }
        drawLegend(canvas, set, legendX, legendY, vertical, lineHeight, formSize);

        // the slices, clockwise from the rotation angle, each value / total of the circle
        float radius = Math.max(0f, Math.min(pieRight - pieLeft, pieBottom - pieTop) / 2f - set.getSelectionShift());
        float cx = (pieLeft + pieRight) / 2f;
        float cy = (pieTop + pieBottom) / 2f;
        centerX = cx;
        centerY = cy;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float total = 0f;
        for (PieEntry entry : entries) total += Math.abs(entry.getValue());
        float holeRadius = radius * holeRadiusPercent / 100f;
        valuePaint.setTextSize(set.getValueTextSize());
        float angle = rotation;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = total == 0f ? 0f : 360f * Math.abs(entry.getValue()) / total;
            slicePaint.setColor(color(set, i));
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            if (sweep > 0f) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float textRadius = (radius + holeRadius) / 2f;
                float x = cx + (float) (Math.cos(middle) * textRadius);
                float y = cy + (float) (Math.sin(middle) * textRadius);
                canvas.drawText(valueFormat.format(entry.getValue()), x, y, valuePaint);
                if (drawEntryLabels && entry.getLabel() != null) {
                    canvas.drawText(entry.getLabel(), x, y + valuePaint.getTextSize(), valuePaint);
                }
            }
            angle += sweep;
        }

        // the lighter ring, the hole and the centre text
        if (transparentCircleAlpha > 0) {
            holePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * 0.55f, holePaint);
            holePaint.setAlpha(255);
        }
        if (holeRadius > 0f) canvas.drawCircle(cx, cy, holeRadius, holePaint);
        if (centerText.length() > 0) {
            Paint.FontMetrics metrics = centerTextPaint.getFontMetrics();
            float y = cy - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(centerText.toString(), cx, y, centerTextPaint);
        }

        // the description, bottom right
        String descriptionText = description.getText();
        if (descriptionText != null && !descriptionText.isEmpty()) {
            canvas.drawText(descriptionText, right - dp(5f), bottom - dp(5f), descriptionPaint);
        }
    }

    private void drawLegend(Canvas canvas, PieDataSet set, float x, float y, boolean vertical,
                            float lineHeight, float formSize) {
        float baseline = y + (lineHeight + legendPaint.getTextSize()) / 2f - dp(1f);
        float formTop = y + (lineHeight - formSize) / 2f;
        for (int i = 0; i < set.getEntries().size(); i++) {
            String text = label(set.getEntries().get(i));
            slicePaint.setColor(color(set, i));
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + formSize / 2f, formTop + formSize / 2f, formSize / 2f, slicePaint);
            } else if (legend.getForm() == Legend.LegendForm.LINE) {
                canvas.drawRect(x, formTop + formSize / 2f - dp(1f), x + formSize, formTop + formSize / 2f + dp(1f), slicePaint);
            } else {
                canvas.drawRect(x, formTop, x + formSize, formTop + formSize, slicePaint);
            }
            canvas.drawText(text, x + formSize + dp(3f), baseline, legendPaint);
            if (vertical) {
                y += lineHeight;
                baseline += lineHeight;
                formTop += lineHeight;
            } else {
                x += formSize + dp(3f) + legendPaint.measureText(text) + dp(6f);
            }
        }
    }

    private static String label(PieEntry entry) {
        return entry.getLabel() == null ? "" : entry.getLabel();
    }

    private static int color(PieDataSet set, int index) {
        List<Integer> colors = set.getColors();
        // An empty colour list gives grey here; MPAndroidChart's data set takes the index modulo
        // the list size, with no such fallback.
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    /** Dragging round the centre turns the pie, when rotation is enabled. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dragging only turns the pie here; MPAndroidChart's PieChart passes touches to a touch
        // listener that also highlights a tapped slice and keeps a fling turning with
        // deceleration.
        if (!rotationEnabled || data == null) return super.onTouchEvent(event);
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - centerY, event.getX() - centerX));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartAngle = angle - rotation;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                rotation = ((angle - touchStartAngle) % 360f + 360f) % 360f;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
