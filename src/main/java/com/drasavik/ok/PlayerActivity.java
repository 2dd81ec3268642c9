/*
 * Plays a play list of videos with MediaPlayer onto a SurfaceView, with on-screen controls, drag
 * gestures and SubRip subtitles. onCreate builds the list and resume position. Each onStart opens
 * the current entry at mStartPos, and each onStop saves the position and releases the player. A
 * single Handler drives a progress refresh every 500 ms and a controls auto-hide after 3 s.
 * mIsPrepared gates every call that reads from or seeks the player, and releasePlayer resets it.
 * Completion moves on to the next entry. Prev/next and completion both pass through openVideo,
 * which rebuilds the player from scratch each time.
 */
package com.drasavik.ok;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drasavik.ok.entity.MediaFolder;
import com.drasavik.ok.entity.VideoFile;
import com.drasavik.ok.media.MediaUtility;
import com.drasavik.ok.media.VideoCacheUtils;
import com.drasavik.ok.netlinkentity.PlayerLinkUtility;
import com.drasavik.ok.utils.Activitylauncher;
import com.drasavik.ok.utils.Settings;
import com.drasavik.ok.utils.UserAgentUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a video from a folder's play list (MEDIA_FOLDER_VIDEO_PATH + MEDIA_FOLDER_POSITION with the
 * list in VideoCacheUtils.smCurMediaItem), a single path (a favourite) or a stream URL ("data_url",
 * with the PLAYER_HEADERS bundle as request headers). The ad extras of launchPlayer are not read:
 * no ads are shown here.
 */
public class PlayerActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener, SeekBar.OnSeekBarChangeListener {

    private static final String STATE_POSITION = "PlayerActivity.position";
    private static final String STATE_START_POS = "PlayerActivity.start_pos";
    private static final String STATE_FILL = "PlayerActivity.fill";
    private static final String STATE_ORIENTATION = "PlayerActivity.orientation";
    /**
     * Negative, so onPrepared's mStartPos > 0 test skips seeking and playback starts at the
     * beginning.
     */
    public static final long NO_RESUME_POS = -9223372036854775807L;
    private static final int CONTROLS_HIDE_DELAY = 3000;
    /**
     * Milliseconds between progress refreshes.
     */
    private static final int PROGRESS_INTERVAL = 500;
    /** A drag over the whole width seeks this far. */
    private static final int SEEK_GESTURE_RANGE = 90000;

    /**
     * The kind of drag in progress. It is chosen once, at the first scroll of a touch, and kept
     * until the finger lifts.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_IGNORED = 1;
    private static final int GESTURE_BRIGHTNESS = 2;
    private static final int GESTURE_VOLUME = 3;
    private static final int GESTURE_SEEK = 4;

    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private View mRootView;
    private View mControlsLayout;
    private TextView mTitleTxt;
    private TextView mCurTimeTxt;
    private TextView mTotalTimeTxt;
    private TextView mSubTitleTxt;
    private TextView mGestureInfoTxt;
    private SeekBar mSeekBar;
    private Button mPlayBtn;
    private Button mPrevBtn;
    private Button mNextBtn;
    private Button mLockBtn;
    private Button mRotateBtn;
    private Button mResizeBtn;

    private MediaFolder mMediaFolder;
    private ArrayList<VideoFile> mVideoList;
    private int mCurPos;
    private HashMap<String, String> mHeaders;
    /**
     * Milliseconds to seek to once the player is prepared; NO_RESUME_POS means start from zero.
     */
    private long mStartPos = NO_RESUME_POS;
    private boolean mIsPrepared;
    /**
     * True only after the last video of the list has finished. It stops saveCurrentPosition and
     * onSaveInstanceState from storing an end-of-video position.
     */
    private boolean mIsCompleted;
    private boolean mIsLocked;
    private boolean mIsFill;
    /**
     * True while the user drags the seek bar, so updateProgress does not pull the thumb back under
     * the finger.
     */
    private boolean mIsSeeking;
    private ArrayList<SubTitleCue> mSubTitles = new ArrayList<>();

    private final Handler mHandler = new Handler();
    private GestureDetector mGestureDetector;
    private AudioManager mAudioManager;
    private int mGestureType = GESTURE_NONE;
    /**
     * The player position when a seek drag began. Targets are computed from it plus the total
     * drag, not step by step.
     */
    private int mGestureStartPos;
    /**
     * Kept as a float so small drag steps add up even though the stream volume is an int.
     */
    private float mGestureVolume;

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself indefinitely; only onStop's removeCallbacksAndMessages ends the loop.
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private final Runnable mHideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the controls only during playback, so while paused, after an error or after
            // the last video they stay visible.
            if (mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying())
                showControls(false);
        }
    };

    private static class SubTitleCue {
        /**
         * Start and end in milliseconds from the video start; the end is exclusive in
         * showSubTitle.
         */
        long mStart;
        long mEnd;
        String mText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);

        mRootView = findViewById(R.id.player_root);
        mSurfaceView = (SurfaceView) findViewById(R.id.player_surface);
        mControlsLayout = findViewById(R.id.player_controls);
        mTitleTxt = (TextView) findViewById(R.id.player_title);
        mCurTimeTxt = (TextView) findViewById(R.id.player_cur_time);
        mTotalTimeTxt = (TextView) findViewById(R.id.player_total_time);
        mSubTitleTxt = (TextView) findViewById(R.id.player_subtitle);
        mGestureInfoTxt = (TextView) findViewById(R.id.player_gesture_info);
        mSeekBar = (SeekBar) findViewById(R.id.player_seekbar);
        mPlayBtn = (Button) findViewById(R.id.player_play_btn);
        mPrevBtn = (Button) findViewById(R.id.player_prev_btn);
        mNextBtn = (Button) findViewById(R.id.player_next_btn);
        mLockBtn = (Button) findViewById(R.id.player_lock_btn);
        mRotateBtn = (Button) findViewById(R.id.player_rotate_btn);
        mResizeBtn = (Button) findViewById(R.id.player_resize_btn);

        mPlayBtn.setOnClickListener(this);
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mLockBtn.setOnClickListener(this);
        mRotateBtn.setOnClickListener(this);
        mResizeBtn.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mLockBtn.setVisibility(Settings.isLockBtnEnabled() ? View.VISIBLE : View.GONE);
        mRotateBtn.setVisibility(Settings.isRotationBtnEnabled() ? View.VISIBLE : View.GONE);
        mResizeBtn.setVisibility(Settings.isVideoResizeBtnEnabled() ? View.VISIBLE : View.GONE);

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mGestureDetector = new GestureDetector(this, new PlayerGestureListner());
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onPlayerTouch(event);
            }
        });
        mSurfaceView.getHolder().addCallback(this);

        // Only a non-negative stored brightness is applied; otherwise the window keeps its default
        // brightness.
        if (Settings.getBrightness() >= 0)
            setWindowBrightness(Settings.getBrightness());

        // Must run before getResumePos below, which needs mVideoList and mCurPos.
        readPlayList(getIntent());
        int orientation = getOrientation(Settings.getScreenOrientation());
        // A recreated screen restores its own index, position, fit/fill mode and the orientation
        // the rotate button may have chosen. A fresh launch asks VideoCacheUtils for the saved
        // resume point instead.
        if (savedInstanceState != null) {
            mCurPos = savedInstanceState.getInt(STATE_POSITION, mCurPos);
            mStartPos = savedInstanceState.getLong(STATE_START_POS, NO_RESUME_POS);
            mIsFill = savedInstanceState.getBoolean(STATE_FILL);
            orientation = savedInstanceState.getInt(STATE_ORIENTATION, orientation);
        } else {
            mStartPos = VideoCacheUtils.getResumePos(mVideoList, mCurPos);
        }
        setRequestedOrientation(orientation);
        mResizeBtn.setText(mIsFill ? R.string.player_fill : R.string.player_fit);
    }

    /**
     * A play list launch carries the position; a favourite carries its path alone (the list in
     * smCurMediaItem then belongs to an earlier launch and is not used), and a stream its URL.
     */
    private void readPlayList(Intent intent) {
        // A stream URL takes priority: with one present, the play-list branch is skipped even if a
        // position extra exists.
        String url = intent.getStringExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA);
        String path = intent.getStringExtra(Activitylauncher.MEDIA_FOLDER_VIDEO_PATH);
        MediaFolder folder = VideoCacheUtils.smCurMediaItem;
        if (url == null && intent.hasExtra(Activitylauncher.MEDIA_FOLDER_POSITION) && folder != null
                && folder.getVideoList() != null) {
            mMediaFolder = folder;
            mVideoList = folder.getVideoList();
            mCurPos = intent.getIntExtra(Activitylauncher.MEDIA_FOLDER_POSITION, 0);
            return;
        }
        if (url != null) {
            path = url;
            Bundle headers = intent.getBundleExtra(Activitylauncher.PLAYER_HEADERS);
            // Headers exist only when the bundle was sent. A URL without them is opened through
            // the plain path form of setDataSource.
            if (headers != null) {
                mHeaders = new HashMap<>();
                for (String key : headers.keySet()) {
                    Object value = headers.get(key);
                    // Any user-agent key, in any letter case, is skipped here, so exactly one user
                    // agent is set below: the one UserAgentUtils reads from the bundle, or the
                    // device default.
                    if (value != null && !key.equalsIgnoreCase(PlayerLinkUtility.USER_AGENT_HEADER))
                        mHeaders.put(key, value.toString());
                }
                String userAgent = UserAgentUtils.getUserAgent(headers);
                mHeaders.put(PlayerLinkUtility.USER_AGENT_HEADER, userAgent != null ? userAgent : UserAgentUtils.getDeviceDefault(this));
            }
        }
        // Paths and URLs both become a one-entry list, so prev/next stay disabled and completion
        // ends playback.
        mVideoList = new ArrayList<>();
        mVideoList.add(new VideoFile(getVideoName(path), path, null, null, 0, 0));
        mMediaFolder = new MediaFolder(null, mVideoList, 0);
        mCurPos = 0;
    }

    private static String getVideoName(String path) {
        if (path == null)
            return "";
        // For example, "/storage/movies/a.mp4" gives "a.mp4"; a path with no segment falls back to
        // the whole string.
        String name = Uri.parse(path).getLastPathSegment();
        return name != null ? name : path;
    }

    private static int getOrientation(int inScreenOrientation) {
        switch (inScreenOrientation) {
            case Settings.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            case Settings.SCREEN_ORIENTATION_FULL_SENSOR:
                return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
            // Any other setting value, including the landscape one, maps to sensor landscape.
            default:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from the background reopens the video at the position
        // onStop stored.
        openVideo(mStartPos);
        mHandler.post(mProgressRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must come before releasePlayer, because the position is read from the live player.
        saveCurrentPosition();
        releasePlayer();
        // The null token removes every pending callback, both the progress loop and the auto-hide,
        // so neither runs while stopped.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the player is not prepared or the list has finished, the last known mStartPos is
        // saved unchanged.
        if (mMediaPlayer != null && mIsPrepared && !mIsCompleted)
            mStartPos = mMediaPlayer.getCurrentPosition();
        outState.putInt(STATE_POSITION, mCurPos);
        outState.putLong(STATE_START_POS, mStartPos);
        outState.putBoolean(STATE_FILL, mIsFill);
        outState.putInt(STATE_ORIENTATION, getRequestedOrientation());
    }

    /**
     * Keeps the position for this screen (mStartPos) and, when the resume setting is on, for later
     * launches through VideoCacheUtils. A finished video keeps no position.
     */
    private void saveCurrentPosition() {
        if (mMediaPlayer != null && mIsPrepared && !mIsCompleted) {
            mStartPos = mMediaPlayer.getCurrentPosition();
            VideoCacheUtils.setMediaPosition(mMediaFolder, mCurPos, mStartPos);
        }
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Resetting both flags means nothing reads or seeks a released or replaced player.
        mIsPrepared = false;
        mIsCompleted = false;
    }

    private void openVideo(long inStartPos) {
        // Any previous player is freed first, so at most one MediaPlayer exists at a time.
        releasePlayer();
        VideoFile video = mVideoList.get(mCurPos);
        mStartPos = inStartPos;
        mTitleTxt.setText(video.getName());
        // The buttons are disabled at the list ends: with 3 videos, index 0 disables prev and
        // index 2 disables next.
        mPrevBtn.setEnabled(mCurPos > 0);
        mNextBtn.setEnabled(mCurPos < mVideoList.size() - 1);
        mSeekBar.setProgress(0);
        mCurTimeTxt.setText(MediaUtility.millisToString(0));
        mTotalTimeTxt.setText(MediaUtility.millisToString(0));
        loadSubTitle(video.getSubTitlePath());

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            if (mHeaders != null)
                mMediaPlayer.setDataSource(this, Uri.parse(video.getPath()), mHeaders);
            else
                mMediaPlayer.setDataSource(video.getPath());
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (mSurfaceHolder != null)
                mMediaPlayer.setDisplay(mSurfaceHolder);
            // Preparation is asynchronous; onPrepared does the seeking and starting.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A data source that cannot be set takes the same path as a playback error: play
            // button reset, controls shown, error reported.
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        showControls(true);
    }

    private void playAt(int inPosition) {
        // Saved before mCurPos changes, so the position is stored under the video being left.
        saveCurrentPosition();
        mCurPos = inPosition;
        openVideo(VideoCacheUtils.getResumePos(mVideoList, mCurPos));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mIsPrepared = true;
        int duration = mp.getDuration();
        // The bar's range is the duration in milliseconds, so progress values are player positions
        // directly.
        mSeekBar.setMax(duration);
        mTotalTimeTxt.setText(MediaUtility.millisToString(duration));
        if (mStartPos > 0)
            mp.seekTo((int) mStartPos);
        mp.start();
        mPlayBtn.setText(R.string.player_pause);
        layoutSurface();
        updateProgress();
        scheduleHideControls();
    }

    /**
     * The finished video's resume position is cleared and the next video of the list follows.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        VideoCacheUtils.resetResumePos(mMediaFolder, mCurPos);
        mStartPos = NO_RESUME_POS;
        // Each following entry starts at its own saved resume point, so a list plays through in
        // order.
        if (mCurPos < mVideoList.size() - 1) {
            mCurPos++;
            openVideo(VideoCacheUtils.getResumePos(mVideoList, mCurPos));
        } else {
            mIsCompleted = true;
            mPlayBtn.setText(R.string.player_play);
            showControls(true);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // With this flag cleared, the play button reopens the video at mStartPos instead of
        // calling start on a broken player.
        mIsPrepared = false;
        mPlayBtn.setText(R.string.player_play);
        showControls(true);
        PlayerLinkUtility.showError();
        // Returning true marks the error as handled, so MediaPlayer does not then call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        layoutSurface();
    }

    /**
     * Fit keeps the video's aspect ratio inside the screen; fill stretches it over the whole screen.
     */
    private void layoutSurface() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
        int videoWidth = mMediaPlayer != null && mIsPrepared ? mMediaPlayer.getVideoWidth() : 0;
        int videoHeight = mMediaPlayer != null && mIsPrepared ? mMediaPlayer.getVideoHeight() : 0;
        int width = mRootView.getWidth();
        int height = mRootView.getHeight();
        // Falls back to filling the parent while the video or the root size is still unknown, such
        // as before preparation or first layout.
        if (mIsFill || videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else if ((long) videoWidth * height > (long) width * videoHeight) {
            params.width = width;
            params.height = (int) ((long) width * videoHeight / videoWidth);
        } else {
            params.width = (int) ((long) height * videoWidth / videoHeight);
            params.height = height;
        }
        mSurfaceView.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posted so it runs after the root has been laid out at its new size; calling it directly
        // would read the old width and height.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                layoutSurface();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null)
            mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        // Detaches the player from the surface being destroyed; surfaceCreated reattaches the next
        // one.
        if (mMediaPlayer != null)
            mMediaPlayer.setDisplay(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.player_lock_btn) {
            // Locking hides the controls and unlocking shows them. The return skips the auto-hide
            // scheduling below.
            mIsLocked = !mIsLocked;
            mLockBtn.setText(mIsLocked ? R.string.player_unlock : R.string.player_lock);
            mLockBtn.setBackgroundResource(mIsLocked ? R.drawable.player_btn_locked_bg : R.drawable.player_btn_bg);
            showControls(!mIsLocked);
            return;
        }
        if (id == R.id.player_play_btn) {
            if (mMediaPlayer == null)
                return;
            // A player that failed or is still preparing is rebuilt at mStartPos rather than
            // started.
            if (!mIsPrepared) {
                openVideo(mStartPos);
            } else if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mPlayBtn.setText(R.string.player_play);
            } else {
                // Clearing this lets positions be saved again. After completion, MediaPlayer.start
                // replays from the beginning.
                mIsCompleted = false;
                mMediaPlayer.start();
                mPlayBtn.setText(R.string.player_pause);
            }
        } else if (id == R.id.player_prev_btn) {
            if (mCurPos > 0)
                playAt(mCurPos - 1);
        } else if (id == R.id.player_next_btn) {
            if (mCurPos < mVideoList.size() - 1)
                playAt(mCurPos + 1);
        } else if (id == R.id.player_rotate_btn) {
            int requested = getRequestedOrientation();
            // Counts as landscape when landscape was requested, or when no fixed portrait was
            // requested and the current configuration is landscape (as under full sensor). The
            // button then switches to the other sensor orientation.
            boolean landscape = requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || (requested != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (id == R.id.player_resize_btn) {
            mIsFill = !mIsFill;
            mResizeBtn.setText(mIsFill ? R.string.player_fill : R.string.player_fit);
            layoutSurface();
        }
        scheduleHideControls();
    }

    private void showControls(boolean inShow) {
        // While locked the controls never show; the lock button alone stays visible so the user
        // can unlock.
        mControlsLayout.setVisibility(inShow && !mIsLocked ? View.VISIBLE : View.GONE);
        // The lock button's visibility is changed only when its setting is on; otherwise it stays
        // hidden as onCreate left it.
        if (Settings.isLockBtnEnabled())
            mLockBtn.setVisibility(inShow || mIsLocked ? View.VISIBLE : View.GONE);
        if (inShow)
            scheduleHideControls();
    }

    private void scheduleHideControls() {
        // Removing first keeps a single pending hide, so each interaction restarts the 3-second
        // countdown.
        mHandler.removeCallbacks(mHideControlsRunnable);
        mHandler.postDelayed(mHideControlsRunnable, CONTROLS_HIDE_DELAY);
    }

    private void updateProgress() {
        if (mMediaPlayer == null || !mIsPrepared)
            return;
        int position = mMediaPlayer.getCurrentPosition();
        if (!mIsSeeking) {
            mSeekBar.setProgress(position);
            mCurTimeTxt.setText(MediaUtility.millisToString(position));
        }
        // Subtitles keep following playback even while the user drags the seek bar.
        showSubTitle(position);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser)
            mCurTimeTxt.setText(MediaUtility.millisToString(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsSeeking = true;
        // Stops the controls from hiding under the user's finger during a drag.
        mHandler.removeCallbacks(mHideControlsRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mIsSeeking = false;
        // Seeks once, on release, to the bar's value in milliseconds.
        if (mMediaPlayer != null && mIsPrepared)
            mMediaPlayer.seekTo(seekBar.getProgress());
        scheduleHideControls();
    }

    /**
     * While locked every touch on the video is ignored; only the lock button answers.
     */
    private boolean onPlayerTouch(MotionEvent event) {
        if (mIsLocked)
            return true;
        // Every event reaches the detector. Returning true keeps the whole touch stream coming to
        // this listener.
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Lifting or cancelling ends the drag, so the next touch picks its gesture type afresh.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mGestureType = GESTURE_NONE;
            mGestureInfoTxt.setVisibility(View.GONE);
        }
        return true;
    }

    private class PlayerGestureListner extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Clears the gesture type at each new touch, before any scroll classifies it.
            mGestureType = GESTURE_NONE;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap shows hidden controls; hiding visible controls by tap depends on a setting.
            if (mControlsLayout.getVisibility() != View.VISIBLE)
                showControls(true);
            else if (Settings.isHideControlOnTouch())
                showControls(false);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null)
                return false;
            // Totals from the down point: they classify the drag and drive seeking. The per-step
            // distanceY drives brightness and volume.
            float deltaX = e2.getX() - e1.getX();
            float deltaY = e2.getY() - e1.getY();
            if (mGestureType == GESTURE_NONE)
                mGestureType = getGestureType(e1, deltaX, deltaY);
            // At least 1, so a root that has not been laid out yet never causes a division by
            // zero.
            float height = Math.max(1, mRootView.getHeight());
            if (mGestureType == GESTURE_BRIGHTNESS) {
                float brightness = getWindow().getAttributes().screenBrightness;
                // A negative window brightness means none is set, so the drag starts from the
                // middle, 0.5.
                if (brightness < 0)
                    brightness = 0.5f;
                // distanceY is positive when moving up, so upward drags brighten. On a
                // 1000-px-high root, a total upward drag of 100 px adds 0.1. The result stays
                // between 0.01 and 1.
                brightness = Math.min(1f, Math.max(0.01f, brightness + distanceY / height));
                setWindowBrightness(brightness);
                Settings.setBrightness(brightness);
                showGestureInfo(getString(R.string.player_brightness, Math.round(brightness * 100)));
            } else if (mGestureType == GESTURE_VOLUME) {
                int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // A drag over the full height spans the whole range. With a maximum of 15, a third
                // of the height up adds 5, clamped to [0, 15].
                mGestureVolume = Math.min(max, Math.max(0, mGestureVolume + distanceY / height * max));
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(mGestureVolume), 0);
                showGestureInfo(getString(R.string.player_volume, Math.round(mGestureVolume)));
            } else if (mGestureType == GESTURE_SEEK && mMediaPlayer != null && mIsPrepared) {
                // The offset is measured from where the drag began. Example: starting at 10000 ms
                // and dragging right by half the width gives 10000 + 0.5*90000 = 55000 ms, clamped
                // to [0, duration].
                int target = mGestureStartPos + (int) (deltaX / Math.max(1, mRootView.getWidth()) * SEEK_GESTURE_RANGE);
                target = Math.min(mMediaPlayer.getDuration(), Math.max(0, target));
                mMediaPlayer.seekTo(target);
                mSeekBar.setProgress(target);
                mCurTimeTxt.setText(MediaUtility.millisToString(target));
                showGestureInfo(MediaUtility.millisToString(target) + " / " + MediaUtility.millisToString(mMediaPlayer.getDuration()));
            }
            return true;
        }
    }

    /**
     * Horizontal drags seek; vertical drags set the brightness on the left half and the volume on
     * the right half, each only while its setting is on.
     */
    private int getGestureType(MotionEvent inDown, float deltaX, float deltaY) {
        // Equal horizontal and vertical movement counts as vertical.
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            if (!Settings.isSeekOnGesture() || mMediaPlayer == null || !mIsPrepared)
                return GESTURE_IGNORED;
            // The starting position and volume are captured here, once per drag, as bases for
            // onScroll.
            mGestureStartPos = mMediaPlayer.getCurrentPosition();
            return GESTURE_SEEK;
        }
        if (inDown.getX() < mRootView.getWidth() / 2f)
            return Settings.isBrightnessControl() ? GESTURE_BRIGHTNESS : GESTURE_IGNORED;
        if (!Settings.isVolumeControl())
            return GESTURE_IGNORED;
        mGestureVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return GESTURE_VOLUME;
    }

    private void showGestureInfo(String inInfo) {
        mGestureInfoTxt.setText(inInfo);
        mGestureInfoTxt.setVisibility(View.VISIBLE);
    }

    private void setWindowBrightness(float inBrightness) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The value is a fraction from 0 to 1 and affects only this window's brightness.
        params.screenBrightness = inBrightness;
        getWindow().setAttributes(params);
    }

    /**
     * Reads a SubRip (.srt) file: blocks split by blank lines, each with a "start --> end" line
     * followed by its text. A missing or unreadable file leaves no subtitle.
     */
    private void loadSubTitle(String inPath) {
        // Cleared first, so a video with no subtitle file never shows another video's cues.
        mSubTitles.clear();
        mSubTitleTxt.setVisibility(View.GONE);
        if (inPath == null || !new File(inPath).isFile())
            return;
        // Accepts a comma or a dot before the milliseconds. find() also matches a timing line with
        // extra text around it.
        Pattern timePattern = Pattern.compile("(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(inPath), "UTF-8"))) {
            SubTitleCue cue = null;
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = timePattern.matcher(line);
                if (matcher.find()) {
                    cue = new SubTitleCue();
                    cue.mStart = toMillis(matcher, 1);
                    cue.mEnd = toMillis(matcher, 5);
                    mSubTitles.add(cue);
                } else if (line.trim().isEmpty()) {
                    // A blank line closes the cue. The index number that opens the next block is
                    // then ignored, because no cue is open.
                    cue = null;
                } else if (cue != null) {
                    // Strips markup tags such as <i>; the lines of a multi-line cue are joined
                    // with newlines.
                    String text = line.replaceAll("<[^>]*>", "");
                    cue.mText = cue.mText == null ? text : cue.mText + "\n" + text;
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static long toMillis(Matcher inMatcher, int inGroup) {
        // The fraction group is taken as milliseconds as written. For example, 00:01:02,500 gives
        // 0 + 60000 + 2000 + 500 = 62500.
        return Long.parseLong(inMatcher.group(inGroup)) * 3600000 + Long.parseLong(inMatcher.group(inGroup + 1)) * 60000
                + Long.parseLong(inMatcher.group(inGroup + 2)) * 1000 + Long.parseLong(inMatcher.group(inGroup + 3));
    }

    private void showSubTitle(long inPosition) {
        // The first cue that covers the position wins. A cue whose block had no text is skipped.
        for (SubTitleCue cue : mSubTitles) {
            if (inPosition >= cue.mStart && inPosition < cue.mEnd && cue.mText != null) {
                mSubTitleTxt.setText(cue.mText);
                mSubTitleTxt.setVisibility(View.VISIBLE);
                return;
            }
        }
        mSubTitleTxt.setVisibility(View.GONE);
    }
}
