/*
 * Re-exports the EPermissionScrollView attribute array and its maxHeight index from the app's R
 * class under the SDK's own package.
 */
package com.drataro.epermission;

import com.evtelix.calendar.R;

/**
 * The permission SDK's styleable attributes (res/values/attrs_permission.xml).
 */
public final class Styleable {
    public static final int[] EPermissionScrollView = R.styleable.EPermissionScrollView;
    public static final int EPermissionScrollView_maxHeight = R.styleable.EPermissionScrollView_maxHeight;

    private Styleable() {
    }
}
