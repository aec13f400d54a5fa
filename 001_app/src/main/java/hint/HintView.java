/*
 * Custom view that draws a hint bubble: a rounded rectangle with a triangular arrow aimed at the
 * anchor, then wrapped title and message text, then one row per action with an optional icon and a
 * label. The constructor reads sizes and colors from resources and lays out the title and message
 * once. onMeasure adds up those heights with margins and rows, and onDraw paints them by moving
 * the canvas down step by step. onDraw records where the rows begin, and onTouchEvent maps touches
 * to rows through that value, so touches resolve correctly only after a draw.
 */
package hint;

import DorneRio.mainPackage.R;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;

public final class HintView extends View {
    public final RectF actionBubbleBounds;
    public final Paint shadowPaint;
    public final Path actionBubblePath;
    public final int actionItemHeight;
    public final TextPaint actionTextPaint;
    public final Path upArrowPath;
    public final View anchor;

    /**
     * Width of the arrow's base in pixels; this and the other defaults of 50 are replaced from
     * resources in the constructor.
     */
    public int anchorWidth = 50;
    public int anchorHeight = 50;

    public int verticalMargin = 50; // margin between elements
    public int internalMargin = 50; // margin between the edges of the bubble
                                    // and the elements
    public int actionItemMargin = 50; // margin between action items

    public int cornerRadius = 50;

    public int shadowWidth = 50;
    public int shadowOffsetX = 0;
    public int shadowOffsetY = 0;
    public int shadowColor = 0;

    public final int actionIconSize;

    /**
     * Decides which edge carries the arrow in onDraw. HintPopup clears it when the bubble would
     * run past the screen bottom.
     */
    public boolean placeBelow = true;

    public StaticLayout titleLayout = null;
    public StaticLayout messageLayout = null;
    public final StaticLayout footerLayout = null;

    public ArrayList<HintAction> actions = null;

    /**
     * Total vertical canvas translation made through translateCanvas since the current onDraw
     * began.
     */
    public float scrollOffset = 0.0f;
    /**
     * Value of scrollOffset where the first action row begins, in view coordinates; actionIndexAt
     * measures touches from here.
     */
    public float actionsTop = 0.0f;

    /**
     * Row armed by the current press, or -1 when no row is armed.
     */
    public int pressedIndex = -1;

    public HintView(View anchorView, String title, String message,
            ArrayList<HintAction> actions) {
        super(anchorView.getContext());

        anchor = anchorView;
        actionBubbleBounds = new RectF();
        actionBubblePath = new Path();
        upArrowPath = new Path();
        anchorWidth = getContext().getResources().getDimensionPixelSize(
                R.dimen.anchor_width);
        anchorHeight = getContext().getResources().getDimensionPixelSize(
                R.dimen.anchor_height);
        int actionBubbleBackgroundColor = getContext().getResources()
                .getColor(R.color.hint_content_background_color);

        verticalMargin = getContext().getResources().getDimensionPixelSize(
                R.dimen.hint_vertical_margin_between_elements);
        internalMargin = getContext().getResources().getDimensionPixelSize(
                R.dimen.hint_internal_margin);
        cornerRadius = getContext().getResources().getDimensionPixelSize(
                R.dimen.hint_round_corner);

        actionItemHeight = getResources().getDimensionPixelSize(
                R.dimen.hint_action_item_height);
        actionIconSize = getResources().getDimensionPixelSize(
                R.dimen.hint_action_item_icon_size);
        actionItemMargin = getContext().getResources().getDimensionPixelSize(
                R.dimen.hint_action_item_vertical_margin);

        shadowWidth = getContext().getResources().getDimensionPixelSize(
                R.dimen.hint_shadow_width);
        shadowOffsetX = getContext().getResources().getDimensionPixelSize(
                R.dimen.hint_shadow_offset_x);
        shadowOffsetY = getContext().getResources().getDimensionPixelSize(
                R.dimen.hint_shadow_offset_y);
        shadowColor = Color.argb(77, 0, 0, 0);
        int titlePaintColor = getContext().getResources().getColor(
                R.color.hint_title_text_color);
        int actionPaintColor = getContext().getResources().getColor(
                R.color.hint_message_text_color);
        int textPaintColor = getContext().getResources().getColor(
                R.color.hint_button_text_color);
        float titlePaintTextSize = getContext()
                .getResources()
                .getDimensionPixelSize(
                        androidx.appcompat.R.dimen.abc_text_size_title_material);
        float actionPaintTextSize = getContext()
                .getResources()
                .getDimensionPixelSize(
                        androidx.appcompat.R.dimen.abc_text_size_body_1_material);
        float textPaintTextSize = getContext()
                .getResources()
                .getDimensionPixelSize(
                        androidx.appcompat.R.dimen.abc_text_size_button_material);

        Paint actionBubbleBackgroundPaint = new Paint();
        actionBubbleBackgroundPaint.setColor(actionBubbleBackgroundColor);
        actionBubbleBackgroundPaint.setStyle(Paint.Style.FILL);

        shadowPaint = new Paint();
        shadowPaint.setColor(actionBubbleBackgroundColor);
        shadowPaint.setShadowLayer(shadowWidth, shadowOffsetX, shadowOffsetY,
                shadowColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        // A software layer is used because hardware-accelerated canvases before API 28 do not draw
        // shadow layers on shapes.
        setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);

        TextPaint title_paint = new TextPaint();
        title_paint.setColor(titlePaintColor);
        title_paint.setAntiAlias(true);
        title_paint.setDither(true);
        title_paint.setTextSize(titlePaintTextSize);
        actionTextPaint = new TextPaint();
        actionTextPaint.setColor(actionPaintColor);
        actionTextPaint.setAntiAlias(true);
        actionTextPaint.setDither(true);
        actionTextPaint.setTextSize(actionPaintTextSize);
        TextPaint text_paint = new TextPaint();
        text_paint.setColor(textPaintColor);
        text_paint.setAntiAlias(true);
        text_paint.setDither(true);
        text_paint.setTextSize(textPaintTextSize);

        setWillNotDraw(false);

        // Text wrap width is the root view's measured width minus both margins and both shadows,
        // for example 1080 - 2*16 - 2*10 = 1028 px, so the root must already be measured.
        int layout_width = anchorView.getRootView().getMeasuredWidth()
                - internalMargin * 2 - (shadowWidth * 2);
        if (title != null) {
            titleLayout = new StaticLayout(title, title_paint, layout_width,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
        }
        if (message != null) {
            messageLayout = new StaticLayout(message, actionTextPaint,
                    layout_width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
        }

        this.actions = actions;

        int location[] = new int[2];
        anchorView.getLocationOnScreen(location);
        // Grows from nothing to full size over 100 ms, pivoting at the anchor's screen x and the
        // top edge.
        Animation anim = new ScaleAnimation(0f, 1f, 0f, 1f, location[0], 0);
        anim.setDuration(100);
        setAnimation(anim);
    }

    /**
     * Maps a touch to an action row by dividing its distance below actionsTop by one row stride,
     * which is item height plus margin. Example: with a stride of 56 and actionsTop at 200, y =
     * 330 gives 130 / 56 = 2.3, so row 2, which is returned only if there are at least three
     * actions. A touch at least one stride above the rows gives a negative index, and onTouchEvent
     * ignores it.
     */
    public final int actionIndexAt(MotionEvent ev) {
        int segment_size = actionItemHeight + actionItemMargin;
        if (actions == null || actions.size() <= 0) {
            return -1;
        }
        int i = (int) ((ev.getY() - actionsTop) / (float) segment_size);
        if (i < actions.size()) {
            return i;
        }
        return -1;
    }

    /**
     * Each canvas move that must count toward row positions goes through here, so scrollOffset
     * keeps matching the canvas's vertical offset.
     */
    public final void translateCanvas(Canvas canvas, float x, float y) {
        canvas.translate(x, y);
        scrollOffset += y;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset so that actionsTop is measured from this draw's origin.
        scrollOffset = 0.0f;

        int viewLocation[] = new int[2];
        this.getLocationOnScreen(viewLocation);
        int anchorLocation[] = new int[2];
        anchor.getLocationOnScreen(anchorLocation);

        // Arrow tip x in this view's coordinates: the anchor's center, shifted by the on-screen
        // offset between the two views.
        float anchorX = anchor.getWidth() / 2
                + (anchorLocation[0] - viewLocation[0]);
        float arrow_base_left1 = anchorX - anchorWidth / 2;
        float arrow_base_right1 = anchorWidth / 2 + anchorX;

        // The arrow sits on top of the bubble, or at its bottom when placeBelow is set
        float arrow_tip_y = shadowWidth;
        // By default the bubble starts below the arrow and ends one shadow width above the view's
        // bottom.
        float arrow_base_y = anchorHeight + arrow_tip_y;
        int title_top = (int) (anchorHeight + arrow_tip_y);
        int title_bottom = getMeasuredHeight() - shadowWidth;

        // With placeBelow the arrow points down from the bubble's bottom edge and the bubble
        // starts at the top shadow. The canvas moves down by the shadow's y offset while the
        // paint's shadow offset is negated, and the paint keeps that setting afterwards.
        if (placeBelow) {
            arrow_tip_y = getBottom() - shadowWidth;
            arrow_base_y = arrow_tip_y - anchorHeight;
            title_bottom = (int) (arrow_tip_y - anchorHeight);
            translateCanvas(canvas, shadowOffsetX, shadowOffsetY);
            shadowPaint.setShadowLayer(shadowWidth, shadowOffsetX, -shadowOffsetY,
                    shadowColor);
            title_top = shadowWidth;
        } else {
            translateCanvas(canvas, shadowOffsetX, -shadowOffsetY);
        }

        upArrowPath.reset();
        upArrowPath.moveTo(arrow_base_left1, arrow_base_y); // Left base of
                                                            // triangle
        upArrowPath.lineTo(anchorX, arrow_tip_y); // Tip of triangle
        upArrowPath.lineTo(arrow_base_right1, arrow_base_y); // Right base of
                                                             // triangle

        int title_left;
        int screen_width = anchor.getRootView().getMeasuredWidth();
        // The bubble spans from one shadow width to the screen width minus one shadow width. The
        // branches below shift it sideways to keep the arrow base inside, while its width stays
        // the screen width minus two shadows. Example with a 1080 px screen and a 10 px shadow:
        // bubble_right is 1070. An arrow base reaching 1090 moves the bubble to 30..1090, and one
        // starting at 4 moves it to 4..1064.
        int title_right = shadowWidth + screen_width - (shadowWidth * 2);
        float bubble_right = title_right;

        if (arrow_base_right1 > bubble_right) {
            title_left = (int) ((arrow_base_right1 - bubble_right) + shadowWidth);
            title_right = (int) arrow_base_right1;
        } else if (arrow_base_left1 < shadowWidth) {
            title_left = (int) arrow_base_left1;
            title_right = (int) (bubble_right - (shadowWidth - arrow_base_left1));
        } else {
            title_left = shadowWidth;
        }

        actionBubbleBounds.set(title_left, title_top, title_right,
                title_bottom);
        actionBubblePath.reset();
        // Arrow and rectangle go into one path, so a single fill and shadow cover both.
        actionBubblePath.addPath(upArrowPath);
        actionBubblePath.addRoundRect(actionBubbleBounds, cornerRadius,
                cornerRadius,
                Path.Direction.CW);

        // shadowPaint carries the bubble color, so this one call fills the bubble and casts its
        // shadow.
        canvas.drawPath(actionBubblePath, shadowPaint);

        // Moves to the text origin inside the bubble, past the left shadow and internal margin and
        // below the bubble top plus margin.
        translateCanvas(canvas, shadowWidth + internalMargin, title_top
                + internalMargin);

        Layout layout = titleLayout;
        if (layout != null) {
            layout.draw(canvas);
            // Each drawn block moves the canvas down by its height plus verticalMargin.
            translateCanvas(canvas, 0.0f, layout.getHeight()
                    + verticalMargin);
        }
        layout = messageLayout;
        if (layout != null) {
            layout.draw(canvas);
            translateCanvas(canvas, 0.0f, layout.getHeight()
                    + verticalMargin);
        }

        if (actions != null && actions.size() > 0) {
            float ofsx = 0;

            // Captured after the title and message, so touch rows line up with where the rows are
            // drawn.
            actionsTop = scrollOffset;
            for (HintAction action : actions) {
                Drawable icon = action.icon;
                int left = getResources().getDimensionPixelOffset(
                        R.dimen.padding_medium);
                // Without an icon the label is centered on actionItemMargin. With an icon it is
                // centered on the icon's middle and starts after the icon.
                int top = actionItemMargin;
                if (icon != null) {
                    icon.setBounds(0, 0, actionIconSize, actionIconSize);
                    icon.draw(canvas);
                    left += actionIconSize;
                    top = actionIconSize / 2;
                }

                int right = screen_width - (internalMargin * 2) - (shadowWidth * 2);
                TextPaint paint = actionTextPaint;
                Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
                // Wrap width is the text area minus the left inset; longer labels wrap onto more
                // lines.
                Layout l = new StaticLayout(action.label, paint, right - left,
                        alignment, 1.0f, 1.0f, false);

                // The label offset uses save and restore rather than translateCanvas, so it does
                // not count toward row positions.
                canvas.save();
                canvas.translate(left, top - l.getHeight() / 2);
                l.draw(canvas);
                canvas.restore();
                // Advances exactly one row stride, the same item height plus margin that
                // actionIndexAt divides by, so changing one requires changing the other.
                translateCanvas(canvas, ofsx,
                        actionItemHeight + actionItemMargin);
            }
        }

        layout = footerLayout;
        if (layout != null) {
            layout.draw(canvas);
        }
    }

    /**
     * Ignores the given specs. Width is the root view's measured width. Height adds both internal
     * margins, the arrow height and both shadows, then each text block present, then the action
     * rows with margins between them, then one verticalMargin between each pair of pieces.
     * Example: margins 16, arrow 10, shadow 4, title 40, message 60, and two rows of 48 with
     * margin 8 give 50 + 40 + 60 + 104 + 2*8 = 270 px.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int h = (internalMargin * 2) + anchorHeight + (shadowWidth * 2);
        int pieces = 0;

        Layout l = titleLayout;
        if (l != null) {
            h += l.getHeight();
            pieces++;
        }

        l = messageLayout;
        if (l != null) {
            h = h + l.getHeight();
            pieces++;
        }

        l = footerLayout;
        if (l != null) {
            h = h + l.getHeight();
            pieces++;
        }

        if (actions != null) {
            h += ((actions.size()) * actionItemHeight)
                    + ((actions.size() - 1) * actionItemMargin);
            pieces++;
        }
        h = h + ((pieces - 1) * verticalMargin);
        setMeasuredDimension(anchor.getRootView().getMeasuredWidth(), h);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A press arms a row; moving onto a different row disarms it. On up an armed row fires its
        // listener once; on up or cancel the press then clears.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedIndex = actionIndexAt(event);

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (actionIndexAt(event) != pressedIndex) {
                pressedIndex = -1;
            }

        } else if ((event.getAction() == MotionEvent.ACTION_CANCEL)
                || (event.getAction() == MotionEvent.ACTION_UP)) {
            if (pressedIndex >= 0
                    && event.getAction() == MotionEvent.ACTION_UP) {
                // pressedIndex came from actionIndexAt, so it names an existing row as long as
                // actions is unchanged.
                HintAction action = actions.get(pressedIndex);
                if (action.listener != null) {
                    action.listener.onClick(this);
                }
            }

            pressedIndex = -1;
        }

        // Consuming every event keeps the MOVE and UP of a press coming to this view.
        return true;
    }
}
