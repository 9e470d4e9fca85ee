/*
 * A pull-to-refresh header that responds to PtrFrameLayout's UI callbacks by switching between a
 * rotatable image, a loading view and a status text. Prepare shows the image half-transparent in
 * matrix mode. Position changes rotate it and swap the text when the pull crosses the frame's
 * refresh offset. Refresh begin hides it in favour of the loading view, and completion shows a
 * result icon and text chosen by completeStatus. The matrix and pivot set up in the constructor
 * are reused on every position change.
 */
package com.sdk.adsdk.infoflow.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtelix.calendar.R;


/**
 * 下拉刷新头部
 */
public class PtrHeader extends FrameLayout implements PtrUIHandler {

    public View headerLayout;
    public ImageView rotateImage;
    public TextView headerText;
    public Matrix rotateMatrix;
    public Drawable loadingDrawable;
    public float pivotX, pivotY;
    public View loadingView;

    public int duration = 150;

    public PtrHeader(Context context) {
        this(context, null);
    }

    public PtrHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Index 0 of R.styleable.PtrHeader overrides duration, which defaults to 150. The TypedArray
        // is recycled right after.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PtrHeader, 0, 0);
        if (a != null) {
            duration = a.getInt(0, duration);
            a.recycle();
        }

        // Inflating with this as the root attaches the layout here and returns this, so the
        // lookups search its children.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.adsdk_view_ptrheader, this);
        headerLayout = header.findViewById(R.id.adsdk_fl_header);
        rotateImage = (ImageView) header.findViewById(R.id.adsdk_iv_header_rotate);
        headerText = (TextView) header.findViewById(R.id.adsdk_tv_header_text);
        loadingView = header.findViewById(R.id.adsdk_pb_header_loading);
        // The image and loading view stay hidden until the frame calls a callback that shows them.
        hideRotateImage();
        loadingView.setVisibility(View.INVISIBLE);
        rotateMatrix = new Matrix();
        rotateImage.setImageMatrix(rotateMatrix);
        loadingDrawable = ContextCompat.getDrawable(getContext(), R.drawable.adsdk_pull_refresh_loading);
        if (loadingDrawable != null) {
            // The pivot is the loading drawable's centre in its intrinsic pixels, so setRotate
            // spins it in place. If the drawable is absent, both pivots stay 0 and rotation is
            // about the top-left corner.
            pivotX = Math.round((float) loadingDrawable.getIntrinsicWidth() / 2);
            pivotY = Math.round((float) loadingDrawable.getIntrinsicHeight() / 2);
        }
    }

    public final void hideRotateImage() {
        rotateImage.setVisibility(INVISIBLE);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        hideRotateImage();
        loadingView.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.VISIBLE);
        headerText.setText("正在刷新");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        hideRotateImage();
        rotateImage.clearAnimation();
        loadingView.setVisibility(View.GONE);

        // Any status other than 2 takes this branch. completeText replaces the default text here
        // when set, and full opacity is restored after prepare and position changes dimmed the
        // image. Status 2 always uses its fixed text and image.
        if (completeStatus != 2) {
            rotateImage.setScaleType(ImageView.ScaleType.CENTER);
            setRotateAlpha(1);
            rotateImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.adsdk_pull_refresh_complete));
            headerText.setText(TextUtils.isEmpty(completeText) ? "刷新成功" : completeText);
        } else {
            rotateImage.setScaleType(ImageView.ScaleType.CENTER);
            rotateImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.adsdk_pull_refresh_no_net));
            headerText.setText("网络不给力");
        }
        rotateImage.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.VISIBLE);
    }

    public String completeText;
    /**
     * None of the callbacks reset these, so the last values set carry over to later refreshes.
     */
    public int completeStatus;

    public void setCompleteStatus(int status) {
        completeStatus = status;
    }

    /**
     * Null or empty input is ignored, so once a text is set, this setter cannot clear it back to
     * the default.
     */
    public void setCompleteText(String onCompleteText) {
        if (!TextUtils.isEmpty(onCompleteText))
            completeText = onCompleteText;
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        loadingView.setVisibility(View.INVISIBLE);
        rotateImage.setImageDrawable(loadingDrawable);
        rotateImage.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.VISIBLE);
        setRotateAlpha(0.5f);
        // MATRIX scale type lets the rotateMatrix from onUIPositionChange apply; completion
        // switches back to CENTER.
        rotateImage.setScaleType(ImageView.ScaleType.MATRIX);
        // With a null frame, the text keeps whatever it showed before.
        if (null != frame) {
            headerText.setText("下拉刷新");
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        hideRotateImage();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        if (null == frame) {
            return;
        }

        if (null == indicator) {
            return;
        }

        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int curPos = indicator.currentPos;
        final int lastPos = indicator.lastPos;

        // 按下拉距离旋转图片
        float offsetY = -(float) curPos / 3;
        // Degrees come from |round(-curPos/3)| / headerHeight * 90. For example, curPos 300 with a
        // 100px header gives 100/100*90 = 90 degrees. curPos values of magnitude below 2 round to
        // 0, and then the matrix is left as it was.
        int rotateDegree = Math.round(offsetY);
        int viewHeight = getHeaderSize();
        if (rotateDegree != 0) {
            float rotate = (float) Math.abs(rotateDegree) / viewHeight * 90;
            rotateMatrix.setRotate(rotate, pivotX, pivotY);
            rotateImage.setImageMatrix(rotateMatrix);
        }

        // Comparing lastPos with curPos makes each branch run only on the move that crosses the
        // refresh offset, so the text changes once per crossing rather than on every move.
        if (curPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == 2) {
                headerText.setVisibility(VISIBLE);
                setRotateAlpha(0.5f);
                headerText.setText("下拉刷新");
            }
        } else if (curPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == 2) {
                // When the frame's pullToRefresh flag is set, the release prompt and the
                // full-opacity change are skipped.
                if (!frame.pullToRefresh) {
                    headerText.setVisibility(VISIBLE);
                    headerText.setText("释放刷新");
                    setRotateAlpha(1f);
                }
            }
        }
    }

    /**
     * The null check lets this run even when rotateImage is unset.
     */
    private void setRotateAlpha(float alpha) {
        if (rotateImage != null) {
            rotateImage.setAlpha(alpha);
        }
    }

    private int getHeaderSize() {
        // Returns 0 when headerLayout is missing or has not been laid out yet.
        return headerLayout != null ? headerLayout.getHeight() : 0;
    }

}
