/*
 * Android view-background helpers: dp-to-px conversion, and a rounded button background built as a
 * state list. In the pressed state, a translucent dark layer is drawn over the normal shape.
 * setBackgroundResourceSafe skips a null view or a zero resource id and swallows exceptions from
 * setting the resource.
 */
package permission;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * 视图背景工具类
 */
public class ViewDrawables {

    /**
     * dp 转 px
     */
    public static int dp2px(@NonNull Context context, float dp) {
        // The parameter is annotated NonNull, yet null is still checked and gives 0.
        if (context == null) return 0;
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds half up for positive values. 18dp at density 2.75 is
        // 49.5 + 0.5, which gives 50px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 生成按钮背景：普通+按下状态，支持自定义背景色、圆角(px，<=0 时默认 18dp)、边框
     */
    public static Drawable createButtonBackground(Context context, int bgColor, int cornerRadiusPx, boolean withBorder) {
        if (context == null) return null;
        // Zero or negative radii fall back to 18dp.
        int r = cornerRadiusPx <= 0 ? dp2px(context, 18f) : cornerRadiusPx;
        int borderPx = dp2px(context, 0.5f);
        // 普通背景
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(r);
        normal.setColor(bgColor);
        if (withBorder) normal.setStroke(borderPx, Color.parseColor("#FFD9D9D9"));
        // 按下背景（暗色覆盖）
        int pressedColor = Color.parseColor("#0B000000");
        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(r);
        pressed.setColor(pressedColor);
        if (withBorder) pressed.setStroke(borderPx, pressedColor);
        // Layers draw in array order, so the pressed overlay sits on top of the normal shape.
        LayerDrawable layer = new LayerDrawable(new Drawable[]{normal, pressed});

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, layer);
        // StateListDrawable uses the first state that matches, and the empty set matches every
        // state, so it must stay after the pressed entry.
        states.addState(new int[]{}, normal);
        return states;
    }

    /**
     * 安全设置 TextView 背景：仅当 view 非空且资源 id 非 0 时设置
     */
    public static void setBackgroundResourceSafe(TextView view, int resId) {
        // A zero id is skipped rather than passed on to setBackgroundResource.
        if (view == null || resId == 0) return;
        try {
            view.setBackgroundResource(resId);
        } catch (Exception ignored) {}
    }
}
