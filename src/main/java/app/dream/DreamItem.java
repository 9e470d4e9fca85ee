/*
 * Holds the display settings for one selectable option: type, title and its color and size, normal
 * and pressed background colors, selection, position, icon size, item height, close mark, offset,
 * extra value, an icon and a free tag. The default colors are read once from the app context's
 * resources when the class loads. The constructor fills every configurable field with defaults
 * through configure.
 */
package app.dream;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evtelix.calendar.R;

import appbase.AppContextHolder;

/**
 * 梦境选项
 */
public class DreamItem {
    /**
     * These are resolved during class initialization, so AppContextHolder must already hold a
     * context when DreamItem is first used.
     */
    public static final int defaultNormalBgColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.dream_item_bg_normal);
    public static final int defaultPressedBgColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.dream_item_bg_pressed);
    public static final int defaultTitleColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.dream_item_text);

    /**
     * 梦境类型
     */
    public int type;
    /**
     * 标题
     */
    public String title;
    /**
     * 文字颜色
     */
    public int titleColor;
    /**
     * 文字大小
     */
    public float titleSize;
    /**
     * 背景默认颜色
     */
    public int normalBgColor;
    /**
     * 背景按下颜色
     */
    public int pressedBgColor;
    /**
     * 是否被选中
     */
    public boolean selected;
    /**
     * 位置
     */
    public int position;
    /**
     * 选项图标尺寸
     */
    public float iconSize;
    /**
     * 高度
     */
    public float itemHeight;
    /**
     * 标志
     */
    public Object tag;
    /**
     * 图标
     */
    public Drawable icon;
    /**
     * 关闭符号
     */
    public String closeText;
    /**
     * 偏移量
     */
    public float offset;
    /**
     * 额外属性
     */
    public int extra;

    /**
     * Defaults: type 0, text size 15, not selected, position -1, icon size 15, height 50, close
     * mark "×", offset 0 and extra -1.
     */
    public DreamItem(String title) {
        configure(0, title, defaultTitleColor, 15, defaultNormalBgColor, defaultPressedBgColor, false, -1, 15, 50, "×", 0, -1);
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Overwrites every field except the icon and the tag; it is final, so a subclass cannot change
     * what the constructor's call does.
     */
    public final void configure(int type, String title, int titleColor, float titleSize,
                           int normalBgColor, int pressedBgColor, boolean selected, int position,
                           float iconSize, float itemHeight, String closeText, float offset, int extra) {
        this.type = type;
        this.title = title;
        this.titleColor = titleColor;
        this.titleSize = titleSize;
        this.normalBgColor = normalBgColor;
        this.pressedBgColor = pressedBgColor;
        this.selected = selected;
        this.position = position;
        this.iconSize = iconSize;
        this.itemHeight = itemHeight;
        this.closeText = closeText;
        this.offset = offset;
        this.extra = extra;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
