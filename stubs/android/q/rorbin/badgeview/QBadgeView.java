// Stand-in for BadgeView (q.rorbin.badgeview.QBadgeView): draws the number in a red bubble on the target's overlay,
// so the target keeps its own parent and LayoutParams.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

public class QBadgeView extends Drawable implements Badge {
    private final DisplayMetrics metrics;
    private View target;
    private int targetMinWidth;
    private int targetMinHeight;
    private int number;
    private int gravity = Gravity.END | Gravity.TOP;
    private float padding;
    private boolean showShadow = true;
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QBadgeView(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        bubblePaint.setColor(0xFFE84E40);
        shadowPaint.setColor(0x33000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, metrics));
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
    }

    @Override
    public Badge bindTarget(View view) {
        if (target != null) {
            target.getOverlay().remove(this);
        }
        target = view;
        targetMinWidth = view.getMinimumWidth();
        targetMinHeight = view.getMinimumHeight();
        setBounds(0, 0, view.getWidth(), view.getHeight());
        view.getOverlay().add(this);
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (v == target) {
                setBounds(0, 0, r - l, b - t);
            }
        });
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        number = badgeNumber;
        if (target != null) {
            // a target without content of its own still gets room for the badge
            RectF size = bubbleSize(badgeText());
            target.setMinimumWidth(number > 0 ? Math.max(targetMinWidth, (int) Math.ceil(size.width())) : targetMinWidth);
            target.setMinimumHeight(number > 0 ? Math.max(targetMinHeight, (int) Math.ceil(size.height())) : targetMinHeight);
            target.invalidate();
        }
        invalidateSelf();
        return this;
    }

    private String badgeText() {
        return number > 99 ? "99+" : String.valueOf(number);
    }

    private RectF bubbleSize(String text) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float height = fm.descent - fm.ascent + padding;
        return new RectF(0, 0, Math.max(height, textPaint.measureText(text) + padding * 2), height);
    }

    @Override
    public int getBadgeNumber() {
        return number;
    }

    @Override
    public Badge setBadgeGravity(int badgeGravity) {
        gravity = badgeGravity;
        return setBadgeNumber(number);
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics) : size);
        return setBadgeNumber(number);
    }

    @Override
    public Badge setBadgePadding(float badgePadding, boolean isDpValue) {
        padding = isDpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, badgePadding, metrics) : badgePadding;
        return setBadgeNumber(number);
    }

    @Override
    public Badge setShowShadow(boolean show) {
        showShadow = show;
        return setBadgeNumber(number);
    }

    @Override
    public void hide(boolean animate) {
        // The animate flag is ignored; in the library, true plays a hide animation before the
        // badge goes.
        setBadgeNumber(0);
    }

    @Override
    public void draw(Canvas canvas) {
        // Zero and negative numbers draw nothing here, while the library shows a bare dot for a
        // negative number.
        if (number <= 0) {
            return;
        }
        String text = badgeText();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        RectF size = bubbleSize(text);
        float height = size.height();
        Rect out = new Rect();
        Gravity.apply(gravity, (int) size.width(), (int) height, getBounds(), out);
        RectF bubble = new RectF(out);
        if (showShadow) {
            RectF shadow = new RectF(bubble);
            shadow.offset(0, height / 12);
            canvas.drawRoundRect(shadow, height / 2, height / 2, shadowPaint);
        }
        canvas.drawRoundRect(bubble, height / 2, height / 2, bubblePaint);
        canvas.drawText(text, bubble.centerX(), bubble.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        bubblePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bubblePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
