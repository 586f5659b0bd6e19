/*
 * Plays YouTube video in a floating overlay window by loading javascript: URLs into the WebView
 * that the overlay holds. Commands arrive as Intent extras in onStartCommand. An intent with a
 * visibility extra only shows the overlay or hides the fullscreen button; any other intent's
 * message code goes to getExtra, which creates the overlay, loads, pauses, toggles, seeks or
 * leaves fullscreen. createYoutubeFloatView builds the overlay once, and each later resize (small,
 * magnified, fullscreen) goes through updateView. One static Handler runs both a 500 ms polling
 * loop and a 5-second timer that hides the control buttons.
 */
package com.belnofen.music.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.object.AppInfo;
import com.belnofen.music.service.AppConstant.PlayerMsg;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.utils.PermissionUtil;
import com.belnofen.music.view.NotificationView;
import com.belnofen.music.youtube.YoutubeWebView;
import com.belnofen.music_v2.eventbox.EventManager;

public class YoutubePlayerService extends Service {

	public static final String ARG_PROGRESS = "PROGRESS";
	public static final String ARG_VISIBILITY = "VISIBILITY";
	public static final String ARG_MSG = "MSG";
	public WebView webView;

	/**
	 * Set from ARG_VISIBILITY on every non-null start intent, so a command sent without that extra
	 * resets it to -1; HIDE keeps the fullscreen button hidden.
	 */
	public static int isBackground = -1;
	public static int SHOW = 2;
	public static int HIDE = 1;

	/**
	 * Static, so both runnables of every instance share one queue, and removeCallbacks finds them
	 * there.
	 */
	private static Handler handler = new Handler();
	private static final int UPDATE_DELAY_TIMES = 500;

	private WindowManager.LayoutParams wmParams;
	private static WindowManager mWindowManager;

	private View mFloatLayout;
	private Service mService;
	private int mProgress;

	public static int MSG;

	private ImageButton ibMinify;
	private ImageButton ibMagnify;
	private ImageButton ibClose;
	private ImageButton ibFullscreen;
	public static boolean isFullScreen = false;

	/**
	 * Current overlay size in pixels, shared by the small, magnified and fullscreen modes; it
	 * stays 0 until setDisplayMetricsSmall runs with non-null metrics.
	 */
	private int w = 0;
	private int h = 0;
	private boolean isMagnify = false;

	/**
	 * Reposts itself, so once posted it keeps running until stopUpdateUI removes it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			updateUI();
			handler.postDelayed(this, UPDATE_DELAY_TIMES);
		}
	};

	private Runnable viewGoneRunnable = new Runnable() {
		@Override
		public void run() {
			ibMinify.setVisibility(View.GONE);
			ibMagnify.setVisibility(View.GONE);
			ibClose.setVisibility(View.GONE);
			ibFullscreen.setVisibility(View.GONE);
		}
	};

	/**
	 * Codes not listed below are stored in MSG but do nothing.
	 */
	public void getExtra(int message) {
		MSG = message;
		LogUtil.d("MSG :" + MSG);

		switch (MSG) {
			case PlayerMsg.INIT:
				LogUtil.d("PlayerMsg.INIT");
				initMusic();
				break;
			case PlayerMsg.PLAY:
				LogUtil.d("PlayerMsg.PLAY");
				// The overlay is resized only while this process is foreground or visible;
				// playback starts either way.
				if (foregrounded()) {
					showView();
				}
				play();
				break;
			case PlayerMsg.PLAY_OR_PAUSE:
				LogUtil.d("PlayerMsg.PLAY_OR_PAUSE");
				playOrPause();
				break;
			case PlayerMsg.PAUSE:
				LogUtil.d("PlayerMsg.PAUSE");
				pause();
				break;
			case PlayerMsg.STOP:
				LogUtil.d("PlayerMsg.STOP");
				// Stops polling before pausing; the overlay itself stays on screen.
				stopUpdateUI();
				pause();
				break;
			case PlayerMsg.SEEK:
				LogUtil.d("PlayerMsg.SEEK");
				// mProgress is in milliseconds and integer division gives whole seconds, e.g.
				// 65500 becomes 65; without a progress extra, -1 / 1000 gives 0.
				String seek = "javascript:seekTo(" + mProgress / 1000 + ")";
				if (webView != null) {
					webView.loadUrl(seek);
				}
				break;
			case PlayerMsg.YOUTUBE_UN_FULL_SCREEN:
				LogUtil.d("PlayerMsg.YOUTUBE_UN_FULL_SCREEN");
				setUnFullScreen();
				break;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d();

		mService = this;
		NotificationView.showNotification(this, this);
		// Gives w and h the small-mode size before INIT creates the overlay with them.
		setDisplayMetricsSmall();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d("YoutubePlayerService : onStartCommand");
		// Cleared on every start, including null intents.
		EventManager.setLyricFile(null);

		if (intent == null) {
			return super.onStartCommand(null, flags, startId);
		}

		int msg = intent.getIntExtra(ARG_MSG, -1);
		mProgress = intent.getIntExtra(ARG_PROGRESS, -1);
		isBackground = intent.getIntExtra(ARG_VISIBILITY, -1);
		// A visibility extra makes this a visibility-only command, and the message code is
		// ignored.
		if (isBackground != -1) {
			if (isBackground == HIDE) {
				if (ibFullscreen != null) {
					ibFullscreen.setVisibility(View.GONE);
				}
			} else {
				showView();

				if (ibFullscreen != null) {
					ibFullscreen.setVisibility(View.VISIBLE);
				}
			}

			return super.onStartCommand(intent, flags, startId);
		}

		getExtra(msg);
		return super.onStartCommand(intent, flags, startId);
	}

	public void onLowMemory() {
		super.onLowMemory();
		LogUtil.d();
	}

	public void onTaskRemoved(Intent intent) {
		super.onTaskRemoved(intent);
		LogUtil.d();

		// Stopping leads to onDestroy, which removes the overlay when the task is swiped away.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d();

		// Polling stops before webView is nulled, because updateUI dereferences webView without a
		// check.
		stopUpdateUI();

		if (webView != null) {
			String stop = "javascript:pauseVideo()";
			webView.loadUrl(stop);
			webView.loadUrl("about:blank");
			webView = null;
		}

		removeFloatView();
		// Leaves the foreground state and removes its notification, if there is one.
		stopForeground(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void updateUI() {
		// Runs on the WebView's thread; the inner check covers webView being cleared between post
		// and run.
		webView.post(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					String seek = "javascript:updateVideoTime()";
					webView.loadUrl(seek);
				}
			}
		});
	}

	public void stopUpdateUI() {
		LogUtil.d();
		handler.removeCallbacks(runnable);
	}

	public void initMusic() {
		try {
			GoogleAnalyticsLog.addGALog();
			LogUtil.d("initMusic");

			// Without overlay permission nothing is created, and later commands see a null webView
			// and do nothing.
			if (PermissionUtil.checkFloatWindowPermission(this)) {
				createYoutubeFloatView(w, h);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		try {
			LogUtil.d("startPlayMusic");
			// Creates the overlay lazily when PLAY arrives before INIT.
			if (webView == null) {
				if (PermissionUtil.checkFloatWindowPermission(this)) {
					createYoutubeFloatView(w, h);
				}
			}

			if (webView != null && SongDao.getCurrentMusicInfo() != null && SongDao.getCurrentMusicInfo().getVideoId() != null) {
				// startTime is in milliseconds and is sent as seconds, e.g. 90000 becomes 90.
				String play = "javascript:loadVideoById('" + SongDao.getCurrentMusicInfo().getVideoId() + "',"
						+ (YoutubeWebView.JavaScriptInterface.startTime(SongDao.getCurrentMusicInfo().getVideoId()) / 1000) + ")";
				LogUtil.d("javascript url: : " + play);
				webView.loadUrl(play);
				// The page reports its playing time every 500 ms until stopUpdateUI.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, UPDATE_DELAY_TIMES);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		if (webView != null) {
			final String pause = "javascript:pauseVideo()";
			webView.loadUrl(pause);
		}
	}

	public void playOrPause() {
		if (webView != null) {
			String playOrPause = "javascript:checkVideo()";
			webView.loadUrl(playOrPause);
		}
	}

	public void createYoutubeFloatView(int w, int h) {
		// Only one overlay exists at a time; the w and h parameters shadow the fields.
		if (mFloatLayout != null) {
			return;
		}
		GoogleAnalyticsLog.addGALog();

		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) OneMusicApp.getApplication().getSystemService(WINDOW_SERVICE);
		// Android O and later require TYPE_APPLICATION_OVERLAY for this kind of window; older
		// versions use TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		wmParams.format = PixelFormat.RGBA_8888;
		// The overlay takes no key focus, so keys go to the window behind it, while touches still
		// reach it.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With BOTTOM|END gravity, x and y are measured inward from the right and bottom edges.
		wmParams.gravity = Gravity.BOTTOM | Gravity.END;
		wmParams.x = 30;
		// Divides before multiplying, e.g. a height of 1920 gives 19 * 13 = 247.
		wmParams.y = (AppInfo.displayMetrics.heightPixels / 100) * 13;
		wmParams.width = w;
		wmParams.height = h;

		mFloatLayout = YoutubeWebView.initWebView(getApplicationContext(), null, w, h);
		webView = mFloatLayout.findViewById(R.id.webView);
		ibMinify = mFloatLayout.findViewById(R.id.ibMinify);
		ibMagnify = mFloatLayout.findViewById(R.id.ibMagnify);
		ibClose = mFloatLayout.findViewById(R.id.ibClose);
		ibFullscreen = mFloatLayout.findViewById(R.id.ibFullscreen);

		// addView fails on a view that still has a parent, so it is detached first.
		ViewGroup viewGroup = (ViewGroup) mFloatLayout.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(mFloatLayout);
		}
		if (PermissionUtil.checkFloatWindowPermission(this)) {
			mWindowManager.addView(mFloatLayout, wmParams);
		}

		// Listeners are attached even when the window was not added.
		setListener();
	}

	public void setListener() {
		ibFullscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isFullScreen) {
					setFullScreen();
				} else {
					setUnFullScreen();
				}
			}
		});

		ibMinify.setOnClickListener(onMinifyClickListener);

		ibMagnify.setOnClickListener(onMagnifyClickListener);

		ibClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUnFullScreen();
				// Close shrinks the window to 1x1 pixels instead of removing it, so the WebView
				// and its page remain.
				updateView(1, 1);
			}
		});

		webView.setOnTouchListener(onTouchListener);

		webView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the video magnifies it only from the small mode.
				if (!isMagnify) {
					setMagnify();
				}
			}
		});

		// Controls hide 5 seconds after setup.
		setViewGone();
	}

	View.OnClickListener onMinifyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogUtil.d("onMinifyClickListener");
			isMagnify = false;

			GoogleAnalyticsLog.addGALog();

			wmParams.gravity = Gravity.BOTTOM | Gravity.END;
			wmParams.x = 30;
			// Minify puts the window back at the bottom-end, but 30 pixels up rather than the
			// initial 13% of the height.
			wmParams.y = 30;
			setDisplayMetricsSmall();
			wmParams.width = w;
			wmParams.height = h;
			LogUtil.d("w:" + w + " h:" + h);
			updateView(w, h);

			ibMinify.setVisibility(View.GONE);
			ibMagnify.setVisibility(View.VISIBLE);
		}
	};

	View.OnClickListener onMagnifyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setMagnify();
		}
	};

	/**
	 * Stores the raw touch point and the window offset on press, then moves the window by the
	 * finger's delta; it returns false so the WebView still handles the touch.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		private int lastX, lastY;
		private int paramX, paramY;

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Every press shows the controls and restarts the 5-second hide timer.
					setViewVisible();
					setViewGone();

					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					paramX = wmParams.x;
					paramY = wmParams.y;
					LogUtil.d("ACTION_DOWN " + paramX + ", " + paramY);
					break;

				case MotionEvent.ACTION_MOVE:
					// Dragging is off while magnified or fullscreen.
					if (isMagnify || isFullScreen) {
						break;
					}

					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;

					if (wmParams.gravity == Gravity.CENTER_HORIZONTAL) {
						wmParams.x = paramX + dx;
						wmParams.y = paramY + dy;
					} else {
						// BOTTOM|END offsets grow leftward and upward, so the deltas are
						// subtracted: dragging 50 pixels right lowers x by 50 and moves the window
						// right.
						wmParams.x = paramX - dx;
						wmParams.y = paramY - dy;
					}
					LogUtil.d("ACTION_MOVE " + paramX + ", " + paramY + ", " + dx + ", " + dy);
					if (mWindowManager != null) {
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
					}
					break;

				case MotionEvent.ACTION_UP:
					LogUtil.d("ACTION_UP");
					break;
			}
			return false;
		}
	};

	private void setViewVisible() {
		if (isMagnify) {
			ibMinify.setVisibility(View.VISIBLE);
		} else {
			ibMagnify.setVisibility(View.VISIBLE);
		}

		ibClose.setVisibility(View.VISIBLE);

		// The fullscreen button stays hidden while isBackground is HIDE.
		if (isBackground != HIDE) {
			ibFullscreen.setVisibility(View.VISIBLE);
		}
	}

	private void setViewGone() {
		// Removing the pending post first restarts the timer, so an earlier post cannot hide the
		// controls early.
		handler.removeCallbacks(viewGoneRunnable);
		handler.postDelayed(viewGoneRunnable, 5000);
	}

	private void setUnFullScreen() {
		GoogleAnalyticsLog.addGALog();
		EventManager.unFullScreenYouTube();

		ibFullscreen.setImageResource(R.drawable.ic_fullscreen_white_24dp);
		wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		wmParams.gravity = Gravity.BOTTOM | Gravity.END;
		wmParams.x = 10;
		wmParams.y = 10;
		setDisplayMetricsSmall();
		wmParams.width = w;
		wmParams.height = h;
		LogUtil.d("w:" + w + " h:" + h);
		updateView(w, h);

		isFullScreen = false;
	}

	private void setFullScreen() {
		GoogleAnalyticsLog.addGALog();
		EventManager.fullScreenYouTube();

		ibFullscreen.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
		wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		wmParams.gravity = Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		// Width and height are swapped because orientation is forced to landscape, e.g. portrait
		// metrics of 1080x1920 give 1920x1080; updateView copies them into wmParams.
		w = AppInfo.displayMetrics.heightPixels;
		h = AppInfo.displayMetrics.widthPixels;
		updateView(w, h);
		LogUtil.d("w:" + w + " h:" + h);

		isFullScreen = true;
	}

	private void setMagnify() {
		LogUtil.d("onMagnifyClickListener");
		isMagnify = true;

		GoogleAnalyticsLog.addGALog();

		wmParams.gravity = Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 10;
		// e.g. 1080x1920 metrics give a window of 1060 by 192 * 4 = 768, placed 10 pixels below
		// the top.
		w = AppInfo.displayMetrics.widthPixels - 20;
		h = (AppInfo.displayMetrics.heightPixels / 10) * 4;
		wmParams.width = w;
		wmParams.height = h;
		LogUtil.d("w:" + w + " h:" + h);
		updateView(w, h);

		ibMagnify.setVisibility(View.GONE);
		ibMinify.setVisibility(View.VISIBLE);
	}

	public void removeFloatView() {
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
			mFloatLayout = null;
			GoogleAnalyticsLog.addGALog();
		}
	}

	/**
	 * Reapplies the current w and h; it does nothing before the overlay exists.
	 */
	public void showView() {
		if (webView != null && ibFullscreen != null) {
			updateView(w, h);
		}
	}

	private void setDisplayMetricsSmall() {
		if (AppInfo.displayMetrics != null) {
			// 42% by 12% with division first, e.g. 1080x1920 gives 10 * 42 = 420 by 19 * 12 = 228.
			w = (AppInfo.displayMetrics.widthPixels / 100) * 42;
			h = (AppInfo.displayMetrics.heightPixels / 100) * 12;
		}
	}

	/**
	 * Returns the window to small mode and shows the magnify button in place of minify.
	 */
	public void hideView() {
		if (webView != null && ibFullscreen != null) {
			setDisplayMetricsSmall();
			ibMinify.setVisibility(View.GONE);
			ibMagnify.setVisibility(View.VISIBLE);
			updateView(w, h);
		}
	}

	/**
	 * Needs wmParams and webView set by createYoutubeFloatView; the page player gets the new size
	 * even when no layout is attached.
	 */
	public void updateView(int w, int h) {
		LogUtil.d(w + "," + h);
		wmParams.width = w;
		wmParams.height = h;
		String update = "javascript:setScreenSize(" + wmParams.width + "," + wmParams.height + ")";
		webView.loadUrl(update);

		if (mFloatLayout != null) {
			mWindowManager.updateViewLayout(mFloatLayout, wmParams);
		}
	}

	/**
	 * getMyMemoryState fills in this process's importance, and only the foreground and visible
	 * levels count.
	 */
	public boolean foregrounded() {
		ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(appProcessInfo);
		return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				|| appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
	}
}
