/*
 * Horizontal instruction panel that inflates its own layout and draws a curved arrow on top of it.
 * onLayout stores anchorX and anchorY, taken from the instruction text, and rightEdge, taken from
 * the width and the button icon size. onDraw uses those fields to draw a quarter arc plus a small
 * arc as its head. The arrow is correct only after a layout pass has filled the fields.
 */
package DorneRio.Views;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CompositeEditorAddItemInstructions extends LinearLayout {

    public int anchorX;
    public int anchorY;
    public int rightEdge;
    public final int paddingMedium;

    public CompositeEditorAddItemInstructions(Context context, AttributeSet attrs) {
        super(context, attrs);

        // These starting values are overwritten below by the dimension resources.
        arrowHeadWidth = 10;
        arrowHeadHeight = 20;

        inflate(context, R.layout.view_composite_editor_add_item_instructions, this);

        setWeightSum(2f);
        setOrientation(HORIZONTAL);

        setBackgroundColor(context.getResources().getColor(R.color.composite_editor_add_item_instruction_background_color));

        paddingMedium = context.getResources().getDimensionPixelSize(R.dimen.padding_medium);
        arrowHeadWidth = context.getResources().getDimensionPixelSize(R.dimen.composite_editor_add_item_instruction_arrow_head_width);
        arrowHeadHeight = context.getResources().getDimensionPixelSize(R.dimen.composite_editor_add_item_instruction_arrow_head_height);

        arrowPaint = new Paint();
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setAntiAlias(true);
        arrowPaint.setDither(true);
        arrowPaint.setStrokeCap(Paint.Cap.ROUND);
        arrowPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.composite_editor_add_item_instruction_arrow_width));
        arrowPaint.setColor(context.getResources().getColor(R.color.composite_editor_add_item_instruction_arrow_color));

        arcRect = new RectF();
        arrowRect = new RectF();

        // A LinearLayout skips onDraw unless this is cleared, so without this line no arrow would
        // appear.
        setWillNotDraw(false);
    }

    /**
     * Highlighters arrow Paint object.
     */
    public final Paint arrowPaint;

    /**
     * Bounds of the arrow arc and of the arrow head.
     */
    public final RectF arcRect;
    public final RectF arrowRect;

    /**
     * Holds width/height of arrow head.
     */
    public int arrowHeadWidth, arrowHeadHeight;

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the curved arrow and its head
        {
            int left, top;
            // (rightEdge - anchorX) * 2 / 2 equals rightEdge - anchorX, so left = 2 * anchorX -
            // rightEdge and the oval is centred horizontally on anchorX; e.g. anchorX 300,
            // rightEdge 500 gives left 100.
            left = this.anchorX - ((rightEdge - anchorX) * 2 / 2);
            // Makes the oval twice (anchorY - paddingMedium) tall with its bottom at anchorY, so
            // its centre line sits at paddingMedium; e.g. anchorY 200, paddingMedium 16 gives top
            // -168 and centre 16.
            top = this.anchorY - ((anchorY - paddingMedium) * 2);

            this.arcRect.set(left, top, rightEdge, anchorY);
            // A sweep from 0 to 90 degrees clockwise is the lower-right quarter, running from
            // (rightEdge, centre) down to (anchorX, anchorY), the right middle of the text.
            canvas.drawArc(this.arcRect, 0, 90, false, arrowPaint);

            float x, y;
            // The head is placed at the arc's start point, the oval's right middle.
            x = arcRect.right;
            y = arcRect.centerY();
            canvas.save();
            // The head's oval is twice the head width across and twice the head height tall,
            // hanging below the start point.
            arrowRect.set(x - arrowHeadWidth, y, x + arrowHeadWidth, y + arrowHeadHeight * 2);
            canvas.rotate(0, x, y);
            // Sweeping 140 degrees from 200 covers the oval's upper part, which draws a caret at
            // the arc's upper end.
            canvas.drawArc(this.arrowRect, 200, 140, false, arrowPaint);
            canvas.restore();
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        View txt = this.findViewById(R.id.txtCompositeEditorAddButtonInstruction);
        // Vertical middle of the instruction text, where the arc ends.
        anchorY = txt.getTop() + txt.getMeasuredHeight() / 2;
        anchorX = txt.getRight();

        int btnWidth = getContext().getResources().getDrawable(R.drawable.ic_composite_editor_add_item).getIntrinsicWidth();
        int paddingSmall = getContext().getResources().getDimensionPixelSize(R.dimen.padding_small);
        // rightEdge is the width minus half the icon and both paddings; e.g. width 1080, icon 96,
        // paddingSmall 8, paddingMedium 16 gives 1008.
        rightEdge = getMeasuredWidth() - btnWidth / 2 - paddingSmall - paddingMedium;
    }
}
