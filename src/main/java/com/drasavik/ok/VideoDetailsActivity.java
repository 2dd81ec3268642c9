/*
 * Shows the details of one video file passed in the launching intent. Name, path, size and
 * last-modified date are filled in at once, while duration and resolution first show a "reading"
 * text. onCreate then starts a MetaDataTask, which runs readMetaData on a background thread. Back
 * on the UI thread, the task replaces the two placeholders with the values read, or with an
 * "unknown" text. The two TextView fields are the only activity state the task writes, so they are
 * looked up before the task starts.
 */
package com.drasavik.ok;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.drasavik.ok.entity.VideoFile;
import com.drasavik.ok.entity.VideoMetaData;
import com.drasavik.ok.media.MediaUtility;
import com.drasavik.ok.utils.Activitylauncher;

import java.text.DateFormat;
import java.util.Date;

/**
 * Name, path, size and date of the VideoFile in VIDEO_EXTRA, then its duration and resolution
 * once MediaMetadataRetriever has read them off the UI thread.
 */
public class VideoDetailsActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the intent; when it is null the activity finishes before any view
     * is filled.
     */
    private VideoFile mVideoFile;
    private TextView mDurationTxt;
    private TextView mResolutionTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.main_details_title);
        }

        // Kept in fields because MetaDataTask's onPostExecute writes to them after the read ends.
        mDurationTxt = (TextView) findViewById(R.id.txt_video_duration);
        mResolutionTxt = (TextView) findViewById(R.id.txt_video_resolution);
        mVideoFile = (VideoFile) getIntent().getSerializableExtra(Activitylauncher.VIDEO_EXTRA);
        // Without a VideoFile there is nothing to show, and returning here also keeps the
        // background task from starting.
        if (mVideoFile == null) {
            finish();
            return;
        }
        setDetail(R.id.txt_video_name, R.string.main_details_name, mVideoFile.getName());
        setDetail(R.id.txt_video_path, R.string.main_details_path, mVideoFile.getPath());
        setDetail(R.id.txt_video_size, R.string.main_details_size, mVideoFile.getSizeInStr());
        // getLastModifed is treated as epoch milliseconds and shown in the default date-time
        // format of the device locale.
        setDetail(R.id.txt_video_date, R.string.main_details_date,
                DateFormat.getDateTimeInstance().format(new Date(mVideoFile.getLastModifed())));
        String reading = getString(R.string.main_details_reading);
        // Placeholder text until the background read ends.
        mDurationTxt.setText(getString(R.string.main_details_duration, reading));
        mResolutionTxt.setText(getString(R.string.main_details_resolution, reading));
        // Reading the file's metadata can be slow, so it runs off the UI thread and its result
        // comes back through onPostExecute.
        new MetaDataTask().execute(mVideoFile);
    }

    /**
     * Fills view inViewId with string resource inFormatId, using inValue as its format argument.
     */
    private void setDetail(int inViewId, int inFormatId, String inValue) {
        ((TextView) findViewById(inViewId)).setText(getString(inFormatId, inValue));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unknown values stay null; a file the retriever cannot open gives null.
     */
    private static VideoMetaData readMetaData(VideoFile inVideo) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws on a path it cannot open, which lands in the catch and gives
            // null.
            retriever.setDataSource(inVideo.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String durationStr = null;
            // Duration comes as a string of milliseconds, and an empty or missing value leaves
            // durationStr null. A non-numeric value makes parseLong throw, which nulls the whole
            // result.
            if (!TextUtils.isEmpty(duration)) {
                durationStr = MediaUtility.millisToString(Long.parseLong(duration));
            }
            String dimension = null;
            // Resolution is built only when both sides are known: a width of "1920" and a height
            // of "1080" give "1920 x 1080".
            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                dimension = width + " x " + height;
            }
            return new VideoMetaData(durationStr,
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE),
                    dimension, inVideo.getSizeInStr());
        } catch (Exception e) {
            return null;
        } finally {
            // Release runs on every path, and its own failure is swallowed so it cannot replace
            // the value already being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * As an inner class it writes the activity's two TextView fields once the read ends.
     */
    private class MetaDataTask extends AsyncTask<VideoFile, Void, VideoMetaData> {
        @Override
        protected VideoMetaData doInBackground(VideoFile... params) {
            return readMetaData(params[0]);
        }

        @Override
        protected void onPostExecute(VideoMetaData metaData) {
            String unknown = getString(R.string.main_details_unknown);
            // Either a null result or a missing field falls back to the unknown text.
            String duration = metaData != null && metaData.getVideoDuration() != null ? metaData.getVideoDuration() : unknown;
            String resolution = metaData != null && metaData.getVideoDimension() != null ? metaData.getVideoDimension() : unknown;
            mDurationTxt.setText(getString(R.string.main_details_duration, duration));
            mResolutionTxt.setText(getString(R.string.main_details_resolution, resolution));
        }
    }
}
