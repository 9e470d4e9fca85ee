/*
 * Inflates the layout that holds two side-by-side lists, looks up their two containers for callers
 * to fill, and converts two padding sizes from dp to pixels once at construction.
 */
package com.ralrazo.interpret;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evtelix.calendar.R;

import app.calendar.util.InterpretConstants;
import app.util2.DensityUtils;

/**
 * 宜忌
 */
public class HuangLiInterpretYiJiView extends FrameLayout {

    /**
     * Both containers are looked up once, right after inflation. Nothing in this class adds
     * children to them.
     */
    public LinearLayout yiLayout;
    public LinearLayout jiLayout;

    public boolean expanded;
    public boolean selected;

    /**
     * Delegates with a zero default style attribute, so both constructors run the same inflation.
     */
    public HuangLiInterpretYiJiView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HuangLiInterpretYiJiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_huangli_interpret_yiji, this);

        yiLayout = findViewById(R.id.ll_yi);
        jiLayout = findViewById(R.id.ll_ji);

        ImageView bg = findViewById(R.id.iv_bg);
        int margin = InterpretConstants.margin;

        ImageView iconView = findViewById(R.id.iv_icon);

        // Pixel values derived from 6 dp and 4 dp through DensityUtils. They are set after
        // inflation, so they are ready once construction returns.
        padding_yi = DensityUtils.dpToPx(6.0F);
        padding_ji = DensityUtils.dpToPx(4.0F);
    }

    public int padding_yi;
    public int padding_ji;
}
