/*
 * Stand-in for the CircleProgressView library, which no registry here serves: a small working
 * gauge with only the members this app calls. It draws the rim, the bar as an arc for value/max
 * and the value as a percentage with its unit. Setters may be called from any thread.
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private volatile float value, maxValue = 100;
    private String unit = "";
    private boolean unitVisible;
    private float unitSize;

    /**
     * The XML attributes are only passed on to View. Unlike the library's view, which styles
     * itself from its own gauge attributes, this stub reads none of them, so its look comes only
     * from the defaults here and the setters.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setColor(Color.BLUE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setUnit(String unit) { this.unit = unit; postInvalidate(); }
    public void setUnitVisible(boolean visible) { unitVisible = visible; postInvalidate(); }
    public void setTextSize(int size) { textPaint.setTextSize(size); postInvalidate(); }
    public void setUnitSize(int size) { unitSize = size; postInvalidate(); }
    public void setBarColor(int color) { barPaint.setColor(color); postInvalidate(); }
    public void setRimColor(int color) { rimPaint.setColor(color); postInvalidate(); }
    public void setTextColor(int color) { textPaint.setColor(color); postInvalidate(); }
    public void setMaxValue(float max) { maxValue = max; postInvalidate(); }
    public void setValue(float value) { this.value = value; postInvalidate(); }
    /** Sets the value at once; the stand-in does not animate. */
    public void setValueAnimated(float value) { setValue(value); }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        rimPaint.setStrokeWidth(stroke * 1.4f);
        barPaint.setStrokeWidth(stroke);
        float size = Math.min(getWidth(), getHeight()) - stroke * 2;
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float fraction = maxValue > 0 ? Math.max(0, Math.min(1, value / maxValue)) : 0;
        canvas.drawArc(oval, 0, 360, false, rimPaint);
        canvas.drawArc(oval, -90, 360 * fraction, false, barPaint);
        String percent = String.valueOf(Math.round(fraction * 100));
        float textSize = textPaint.getTextSize();
        textPaint.setTextSize(Math.min(textSize, size / 4));
        float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        float width = textPaint.measureText(percent);
        canvas.drawText(percent, oval.centerX(), y, textPaint);
        if (unitVisible) {
            textPaint.setTextSize(Math.min(unitSize, size / 8));
            canvas.drawText(unit, oval.centerX() + width / 2 + textPaint.measureText(unit) / 2, y, textPaint);
        }
        textPaint.setTextSize(textSize);
    }
}
