/*
 * Extends ScrollView to report scroll offsets and touch-release events to listeners the caller
 * sets. onScrollChanged forwards every offset change to the OnScrollChangedListener. On finger
 * lift or cancel, onTouchEvent calls onTouchReleased at once and schedules a runnable. That
 * runnable polls the internal scroller by reflection every 200 ms and calls onScrollStopped once
 * it finishes. Both listeners are optional and are used only when non-null.
 */
package com.evtelix.huangli.dream.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CustomScrollView extends ScrollView{
	
	private OnScrollChangedListener scrollListener=null;
	private ScrollStateListener customListener=null;
	
	public interface OnScrollChangedListener{
		public void onScrollChanged2(ScrollView view,int x,int y,int oldx,int oldy);
	}
	
	public interface ScrollStateListener{
		public void onScrollStopped();
		public void onTouchReleased();
	}
	
	/**
	 * 手指离开后每隔200ms检查一次滚动器是否已停止，停止后通知监听器。
	 */
	private Runnable scrollCheckRunnable=new Runnable(){
		@Override
		public void run() {
			// This removes every pending post of this runnable, so repeated ACTION_UP or
			// ACTION_CANCEL events collapse into a single polling chain.
			CustomScrollView.this.removeCallbacks(this);
			if(isScrollerFinished()){
				if(customListener!=null)	customListener.onScrollStopped();
			}else{
				// It reposts only while the scroller is still moving, so the chain ends at the
				// first check that finds it finished.
				postDelayed(this, 200);
			}
		}
		
	};
	
	public CustomScrollView(Context context, AttributeSet attrs,  
            int defStyle) {  
        super(context, attrs, defStyle);  
		
    }
	
	public CustomScrollView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    } 
	
	public CustomScrollView(Context context) {  
        super(context);  
    }
	
	/**通过反射获取scrollView内部滚动器是否已结束滑动/投掷*/
	public boolean isScrollerFinished(){
		boolean isFinished=false;
		try {
			Field fd=ScrollView.class.getDeclaredField("mScroller");
			fd.setAccessible(true);
			Object obj=fd.get(this);

			// isFinished is looked up on the field's declared type, so this works whatever
			// scroller class the platform stores there.
			Method md=fd.getType().getMethod("isFinished");
			md.setAccessible(true);
			isFinished=(Boolean) md.invoke(obj);
		} catch (Throwable t) {
			// Any reflection failure counts as finished, so polling stops and onScrollStopped
			// fires instead of looping forever.
			isFinished=true;
		}
		return  isFinished;
	}
	
	@Override  
    protected void  onScrollChanged(int x, int y, int oldx, int oldy) {  
        super.onScrollChanged(x, y, oldx, oldy);
        if(scrollListener!=null) scrollListener.onScrollChanged2(this, x, y, oldx, oldy);
    } 
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(customListener!=null) customListener.onTouchReleased();
                    // onTouchReleased fires immediately, but the first stop check runs 200 ms
                    // later.
                    postDelayed(scrollCheckRunnable, 200);
                    break;
                default:
                    break;
            }
        }
        // The event is always passed on, so ScrollView's own drag and fling handling still runs.
        return super.onTouchEvent(ev);
    }
	
	public void setCustomListener(ScrollStateListener listener){
		this.customListener=listener;
	}
	
	public void setScrollListener(OnScrollChangedListener listener){
		this.scrollListener=listener;
	}

}
