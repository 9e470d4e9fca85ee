/*
 * Shows the explanation screen of the almanac for one day: a ListView of detail sections with a
 * side bar that jumps between sections and hides itself after a few idle seconds. initData reads
 * the date and start position from the intent, then CalendarDataTask builds the section items off
 * the UI thread and fills the shared dataItems list. Its onPostExecute sets the adapter and side
 * bar sections, then posts the scroll message and the first hide message. The touch and scroll
 * listeners keep the side bar's highlight in step with the list, and a Handler on the main thread
 * delivers the delayed scroll and hide steps.
 */
package com.evtelix.huangli.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import analytics.Analytics;

import com.evtelix.calendar.R;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.adapter.TimelineAdapter;
import com.evtelix.huangli.lunar.CalendarUtil;
import com.evtelix.huangli.almanac.AlmanacData;
import com.evtelix.huangli.almanac.AlmanacText;
import com.evtelix.huangli.model.AlmanacEntry;
import com.evtelix.huangli.model.DetailItem;
import com.evtelix.huangli.view.QuickPositionSideBar;
import com.evtelix.huangli.view.SimpleTitleBar;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import app.util2.DensityUtils;
import app.ui.DateUtils2;

public class HuangliTransActivity extends BaseActivity
{
    /**
     * Delayed work reaches the activity through this handler; message 1 scrolls to the start
     * position and message 2 hides the side bar.
     */
    protected WeakActivityHandler handler = new WeakActivityHandler(this);
	// 侧边栏点击引起的滚动，标记下，然后根据当前显示的位置帮助下侧边栏的刷新
	private int scrollSyncPosition = -1;
    private ListView listView;
    private QuickPositionSideBar sideBar;
	/** 为 true 时侧边栏处于显示状态 */
	private boolean sideBarHidden;
	private List<Object> dataItems;
	private int initialPosition;
	private String[] sectionNames;
	private String huangliTransDetail;

	/**
	 * A date extra of -1 means it was not passed; if any of the three is missing, the calendar
	 * keeps the current date. Month is the zero-based Calendar.MONTH value, matching what start2
	 * puts in.
	 */
	private void initData()
	{
		Calendar calendar = Calendar.getInstance();
		Intent intent = getIntent();
		if (null != intent) {
			int year = intent.getIntExtra("year", -1);
			int month = intent.getIntExtra("month", -1);
			int day = intent.getIntExtra("day", -1);
			if(year != -1 && month != -1 && day != -1){
				calendar.set(year, month, day);
			}
			initialPosition = intent.getIntExtra("huangli_trans_pos", 0);// 初始位置
			huangliTransDetail = intent.getStringExtra("huangli_trans_pos_detail");
		}
		dataItems = new ArrayList<>();
		sectionNames = getResources().getStringArray(R.array.huangli_trans_item);

		// The task fills dataItems and then sets up the list, so listView and sideBar must already
		// be bound by initViews when onPostExecute runs.
		new CalendarDataTask(calendar).execute();
	}

	protected void removeMessages(int what)
	{
		handler.removeMessages(what);
	}
	
	/**
	 * Holds the activity through a SoftReference, so a message that arrives once the activity has
	 * been collected is dropped instead of touching it.
	 */
	private static class WeakActivityHandler extends Handler
    {
        private final SoftReference<HuangliTransActivity> softRefActivity;
        
        WeakActivityHandler(HuangliTransActivity activity)
        {
            softRefActivity = new SoftReference<>(activity);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            if (null == msg)
            {
                return;
            }
            
            HuangliTransActivity activity = softRefActivity.get();
            if (null == activity)
            {
                return;
            }
            
            int what = msg.what;
            switch (what)
            {
                case 1:
					activity.scrollToInitialPosition();
					break;
                    
                case 2:// 隐藏侧边栏（往右边假移出屏幕)
					activity.hideSideBar();
					break;
                    
                default:
                    break;
            }
        }
    }

	/**
	 * A delay of zero or less sends the message at once; any positive delay is in milliseconds.
	 */
	private void sendDelayedMessage(int what, long delay)
	{
		Message message = Message.obtain();
		message.what = what;
		if (delay > 0)
		{
			handler.sendMessageDelayed(message, delay);
		}
		else
		{
			handler.sendMessage(message);
		}
	}

    /**
     * A null context opens nothing, and a null calendar means today. The date goes out as separate
     * year, month and day extras, which initData puts back together.
     */
    public static void start2 (Context context, Calendar calendar, int position, String huangliTransDetail)
    {
        if (null == context)
        {
            return;
        }

        if (null == calendar)
        {
            calendar = Calendar.getInstance();
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("year", calendar.get(Calendar.YEAR));
        data.put("month", calendar.get(Calendar.MONTH));
        data.put("day", calendar.get(Calendar.DAY_OF_MONTH));
        data.put("huangli_trans_pos", position);
        data.put("huangli_trans_pos_detail", huangliTransDetail);
        DateUtils2.startActivityWithExtras(context, HuangliTransActivity.class, data);
    }

	/**
	 * 重置隐藏定时器
	 */
	private void resetHideTimer()
	{
		// Drops any pending hide before scheduling a new one, so the side bar hides 3000 ms after
		// the last touch or section tap rather than after the first.
		removeMessages(2);
		sendDelayedMessage(2, 3000);
	}

	/**
	 * Moves the bar right by its own width plus 3 dp, so it ends up fully off the screen's edge
	 * while staying laid out and able to slide back.
	 */
	private void hideSideBar()
	{
		if (sideBar != null)
		{
			// Here false marks the bar as hidden, so the next showSideBar will animate it back.
			sideBarHidden = false;
			int translateX = sideBar.getWidth() + DensityUtils.dp2px(3.0F);
			sideBar.animate().translationX(translateX).setDuration(500).start();
		}
	}


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huangli_trans);
        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));

        initData();
        initViews();
        Analytics.onEvent("huangliinterpret_show");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears pending scroll and hide messages so none of them runs against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    // scroll到初始位置
	private void scrollToInitialPosition()
	{
		// Position 0 with the detail "huangli_trans_ji" scrolls the list down by the ji icon's y
		// offset over 200 ms. Any other detail stays at the top, and in both cases the side bar
		// marks section 0.
		if (initialPosition == 0)
		{
			View ji = findViewById(R.id.huangli_ji_icon);
			if (ji != null && TextUtils.equals(huangliTransDetail, "huangli_trans_ji"))
			{
				float y = ji.getY();
				if (listView != null)
				{
					listView.smoothScrollBy((int)y,200);
				}
			}
			if (sideBar != null)
			{
				sideBar.setCurrentPosition(initialPosition);
			}
		}
		else if (initialPosition > 0 && initialPosition < listView.getCount())
		{
			if (listView != null)
			{
				listView.setSelection(initialPosition);
			}
			if (sideBar != null)
			{
				sideBar.setCurrentPosition(initialPosition);
			}
		}
	}

    @SuppressLint("ClickableViewAccessibility")
    private void initViews()
    {
        listView = findViewById(R.id.listview);
		sideBar = findViewById(R.id.side_nav_bar);
		// Tapping a section jumps the list straight to the same index, so side bar sections and
		// list items must stay in the same order. The hide timer restarts even when the position
		// is out of range or reselected.
		sideBar.setListener(new QuickPositionSideBar.OnSectionChangeListener() {
			@Override
			public void onSectionSelected(int position)
			{
				if (listView == null)
				{
					return;
				}
					
				if (position >= 0 && position < listView.getCount())
				{
					// Set before setSelection so that onScroll, fired by the jump, highlights the
					// tapped section instead of the first visible row.
					scrollSyncPosition = position;
					listView.setSelection(position);
				}

				resetHideTimer();
			}

			@Override
			public void onSectionReselected(int position)
			{
				resetHideTimer();
			}
		});


		// Returns false so the ListView still gets the event and scrolls normally; touch-down
		// shows the bar and touch-up starts the hide countdown.
		listView.setOnTouchListener((v, event) -> {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// 触摸屏幕的时候，显示侧边导航栏
					showSideBar();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					resetHideTimer();
				}

				return false;
			});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Any change of scroll state, such as a drag starting, ends the tap-driven sync,
				// and the highlight then follows the first visible item again.
				scrollSyncPosition = -1;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if (scrollSyncPosition >= 0)
				{
					// 侧边栏点击引起的滚动
					sideBar.setCurrentPosition(scrollSyncPosition);
				}
				else
				{
					sideBar.setCurrentPosition(firstVisibleItem);
				}

			}
		});

		SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
		titleBar.setOnBackClickListener(v -> finish());
    }
    
    /**
	 * 显示侧边栏
	 */
	private void showSideBar()
	{
		// Cancels a pending hide even when the bar is already shown, so it stays visible while the
		// finger is down.
		if (sideBar == null)
		{
			return;
		}
	
		removeMessages(2);
		if (!sideBarHidden)
		{
			sideBarHidden = true;
			sideBar.animate().translationX(0).setDuration(500).start();
		}
	}
	
	/**
	 * Builds the list items for one date: one list of yi and ji entries first, then six DetailItem
	 * sections in a fixed order (chongsha, pengzu, wuxing, huangdao, xingxiu, taishen).
	 */
	private class CalendarDataTask extends AsyncTask<Calendar, Void, List<Object>>
	{
		private int dayStem, lunarDay;
		private int[] wuxingIndexes;
		private Calendar calendar;

		CalendarDataTask(Calendar calendar)
		{
			// Works on a clone, so later changes to the caller's Calendar do not alter the date
			// being computed.
			this.calendar = (Calendar)calendar.clone();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (calendar == null)
			{
				cancel(true);
				return;
			}

			// These indexes are computed on the UI thread before doInBackground, which reads them.
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			wuxingIndexes = CalendarUtil.getGanzhiIndexes(year, month, day);
			dayStem = CalendarUtil.getMonthBranchIndex(year, month, day);
			lunarDay = CalendarUtil.getDayGanzhiIndex(year, month, day);
		}

		@Override
		protected List<Object> doInBackground(Calendar... calendars)
		{
			if (isCancelled())
			{
				return null;
			}
			List<AlmanacEntry> dailyarr = new ArrayList<>();
			// Java's % keeps the sign, so bStem is negative when dayStem is below 2, and the
			// second line brings the result back into 0 to 11. Example: dayStem 3 gives bStem 1;
			// with lunarDay 0, (0 - 1) % 12 is -1, and (-1 + 12) % 12 gives 11.
			int bStem = (dayStem - 2) % 12;
			int bGanzhi = ((lunarDay - bStem) % 12 + 12) % 12;
			int dayadvise = lunarDay % 60;
			// 今日宜忌
			String[] advistr = AlmanacText.getYiJi(getApplicationContext(), bGanzhi, dayadvise);
			// Index 0 holds the space-separated yi words and index 1 the ji words. An empty or
			// missing half adds no entries, but the list is still added so section positions do
			// not shift.
			if (advistr != null && advistr.length >= 2)
			{
				String[] yi = null;
				String[] ji = null;
				if (!TextUtils.isEmpty(advistr[0]))
				{
					yi = advistr[0].split(" ");
				}
				if (!TextUtils.isEmpty(advistr[1]))
				{
					ji = advistr[1].split(" ");
				}
				if (yi != null)
				{
					for (String mYi : yi)
					{
						AlmanacEntry ys = new AlmanacEntry();
						ys.setName(mYi);
						ys.setDesc(AlmanacText.getExplanation(getApplicationContext(), mYi));
						ys.setType("yi");
						dailyarr.add(ys);
					}
				}
				if (ji != null)
				{
					for (String mJi : ji)
					{
						AlmanacEntry js = new AlmanacEntry();
						js.setName(mJi);
						js.setDesc(AlmanacText.getExplanation(getApplicationContext(), mJi));
						js.setType("ji");
						dailyarr.add(js);
					}
				}
			}
			dataItems.add(dailyarr);

			DetailItem chongshaItem = new DetailItem();
			chongshaItem.setTitle(getString(R.string.huangli_chongsha));

			// 冲煞特殊处理
			String chongshaStr = AlmanacData.getChong(lunarDay) + AlmanacData.getSha(lunarDay);
			// The parts are taken at fixed offsets: the first character, the fourth and the last.
			// The length check keeps these substrings within range, and a shorter string leaves
			// the item with only its title.
			if (!TextUtils.isEmpty(chongshaStr) && chongshaStr.length() >= 6)
			{
				String oppositeDir = CalendarUtil.getChongShaDirection(CalendarUtil.getDayGanzhiIndex(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)));
				String tiangan = chongshaStr.substring(0, 1);
				String dizhi = chongshaStr.substring(3, 4);
				String shengxiao = chongshaStr.substring(chongshaStr.length() - 1);
				// The character at offset 3 and the last character are each passed twice, so the
				// format string can use every one of them in two places.
				String s = HuangliTransActivity.this.getApplication().getString(R.string.huangli_format_chongsha, oppositeDir, tiangan, dizhi, dizhi, shengxiao, shengxiao);

				chongshaItem.setTerm(chongshaStr);
				chongshaItem.setTermDesc(s);
			}
			dataItems.add(chongshaItem);

			DetailItem pengzuItem = new DetailItem();
			pengzuItem.setTitle(getString(R.string.huangli_pengzu_baiji));
			pengzuItem.setSummary(getString(R.string.huangli_peizu_desc));
			String pengzuStr = AlmanacData.getPengzuBaiji(lunarDay);
			if (!TextUtils.isEmpty(pengzuStr))
			{
				// Only a value of exactly two lines fills both terms; anything else leaves the
				// section with just its title and summary.
				String[] temp = pengzuStr.split("\n");
				if (temp != null && temp.length == 2)
				{
					pengzuItem.setTerm(temp[0]);
					pengzuItem.setTermDesc(AlmanacText.getExplanation(getApplicationContext(), temp[0]));
					pengzuItem.setSecondTerm(temp[1]);
					pengzuItem.setSecondTermDesc(AlmanacText.getExplanation(getApplicationContext(), temp[1]));
				}
			}
			dataItems.add(pengzuItem);

			// 五行
			DetailItem wx = new DetailItem();
			wx.setTitle(getString(R.string.huangli_wuxing));
			wx.setSummary(getString(R.string.huangli_wuxing_desc));
			String wuxing = AlmanacData.getDayWuxing(wuxingIndexes[1], lunarDay);
			if (!TextUtils.isEmpty(wuxing))
			{
				String desc = AlmanacText.getExplanation(getApplicationContext(), wuxing);
				wx.setTerm(wuxing);
				wx.setTermDesc(desc);
			}
			dataItems.add(wx);
			
			// 黄道吉日
			String jiangshenStr = AlmanacData.getDayStarGod(dayStem, lunarDay);
			String dizhiStr = AlmanacData.getDaoType(dayStem, lunarDay);
			// Because "日" is always appended, juexiStr is never empty, so the check below depends
			// on the other two parts.
			String juexiStr = AlmanacData.getJiXiong(dayStem,lunarDay) + "日";
			String huangdaoStr = jiangshenStr + "(" + dizhiStr + juexiStr + ")";
			
			DetailItem huangdaoItem = new DetailItem();
			huangdaoItem.setTitle(getString(R.string.huangli_huangdao_luckyday));
			huangdaoItem.setSummary(getString(R.string.huangli_huangdaojiri_desc));
			if (!TextUtils.isEmpty(jiangshenStr) && !TextUtils.isEmpty(dizhiStr) && !TextUtils.isEmpty(juexiStr))
			{
				huangdaoItem.setTerm(huangdaoStr);
				huangdaoItem.setTermDesc(AlmanacText.getExplanation(getApplicationContext(), jiangshenStr));
				huangdaoItem.setSecondTerm(juexiStr);
				huangdaoItem.setSecondTermDesc(AlmanacText.getExplanation(getApplicationContext(), juexiStr));
			}

			dataItems.add(huangdaoItem);
			
			// 二十八星宿
			DetailItem xx = new DetailItem();
			xx.setTitle(getString(R.string.huangli_constellation));
			xx.setSummary(getString(R.string.huangli_xingxiu_desc));
			String xsStr = AlmanacData.getXingxiu(calendar);
			// Hyphens are removed first, so the offsets 2 to 5 and the length check below apply to
			// the joined string.
			xsStr = xsStr.replace("-", "");
			if (!TextUtils.isEmpty(xsStr) && xsStr.length() >= 6)
			{
				String s;
				s = AlmanacText.getExplanation(getApplicationContext(), xsStr.substring(2, 5) + "宿星");
				xx.setTerm(xsStr);
				xx.setTermDesc(s);
			}
			
			dataItems.add(xx);
			
			// 胎神
			DetailItem taishenItem = new DetailItem();
			taishenItem.setTitle(getString(R.string.huangli_taishen));
			taishenItem.setSummary(getString(R.string.huangli_taishen_desc));
			String taishenDirStr = AlmanacData.getTaishen(lunarDay);
			if (!TextUtils.isEmpty(taishenDirStr))
			{
				taishenDirStr = taishenDirStr.replace("\n", "");
				// Every whitespace character is removed, so the lookup key is the bare direction
				// text.
				taishenDirStr = taishenDirStr.replaceAll("\\s*", "");
				String pzlore = AlmanacText.getExplanation(getApplicationContext(), taishenDirStr);
				taishenItem.setTerm(taishenDirStr);
				taishenItem.setTermDesc(pzlore);
			}
			
			dataItems.add(taishenItem);

			// Returns the activity's own dataItems list, which onPostExecute also uses directly.
			return dataItems;
		}

		@Override
		protected void onPostExecute(List<Object> objects)
		{
			if (listView == null)
			{
				return;
			}
			
			// Built from the shared dataItems field, not from the returned argument.
			TimelineAdapter adapter = new TimelineAdapter(HuangliTransActivity.this, dataItems);
			listView.setAdapter(adapter);

			sideBar.setSections(sectionNames);
			// Here true marks the bar as shown, so the hide message below can slide it out.
			sideBarHidden = true;
			// With a detail key the scroll waits 500 ms, giving the list time to lay out so the ji
			// icon's position is ready to read.
			long delay = TextUtils.isEmpty(huangliTransDetail) ? 0 : 500;
			sendDelayedMessage(1, delay);
			sendDelayedMessage(2, 3000l);
		}
	}
}
