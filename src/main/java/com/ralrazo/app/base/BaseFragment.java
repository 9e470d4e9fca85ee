/*
 * Fragment base that creates its root view once and reuses it on later onCreateView calls, such as
 * ViewPager tab switches. It tracks visibility through setUserVisibleHint and calls onVisible or
 * onInvisible. checkLazyLoad only clears the created and visible flags when both are set; it does
 * not call onLazyLoad. onLazyLoad runs only through tryLazyLoad, which needs a root view.
 */
package com.ralrazo.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /**
     * 根布局缓存，避免ViewPager切换Tab时View的重建
     */
    public View rootView;

    /**
     * 标识Fragment是否对用户可见
     */
    public boolean isVisibleToUser;

    /**
     * 标识View是否已创建完成
     */
    public boolean isViewCreated = false;

    // ==================== 创建View: 子类实现 ====================
    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    // ==================== 初始化数据&逻辑: 子类实现 ====================
    public abstract void initViews(View view);

    /**
     * 懒加载回调：由 tryLazyLoad 在根布局已创建时调用
     * 子类可重写此方法实现数据懒加载
     */
    public void onLazyLoad() {
        // 默认空实现，子类按需重写
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState) {
        // 如果rootView为空才创建，否则复用
        if (rootView == null) {
            // createContentView is called only on the first onCreateView, when there is no cached
            // view.
            rootView = createContentView(inflater, container, savedInstanceState);
        } else {
            // 从父容器中移除，防止addView报错
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A reused view may still be attached to its old container. It must be detached, or
            // adding it to the new container throws IllegalStateException.
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // 初始化View数据
        initViews(rootView);
        // The initViews call above also runs when the view is reused, so subclasses must handle
        // being called more than once.
        isViewCreated = true;
        // 判断可见性
        checkLazyLoad();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint may arrive before the view exists. Example: a true hint first leaves
        // isVisibleToUser true, and onCreateView's check then clears both flags.
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            // 可见时回调
            onVisible();
            checkLazyLoad();
        } else {
            onInvisible();
        }
    }

    /**
     * 子类可重写，可见时回调
     */
    public void onInvisible() {

    }

    /**
     * 子类可重写，可见时回调
     */
    public void onVisible() {

    }

    /**
     * View已创建且对用户可见时，重置这两个标识
     */
    public final void checkLazyLoad() {
        // Only when both flags are true are both set back to false. Any other state is left
        // unchanged.
        if (isViewCreated && isVisibleToUser) {
            isViewCreated = false;
            isVisibleToUser = false;
        }
    }

    /**
     * 尝试触发懒加载
     */
    public final void tryLazyLoad() {
        // 仅判断View是否创建
        if (rootView == null) {
            // Before the first onCreateView there is no view, so onLazyLoad is not called.
            return;
        }
        onLazyLoad();
    }
}
