/*
 * Scans for videos on its own thread and reports them to the listener the constructor set: as
 * folders for an IMediaFolderListner, or as a file list for an IVideosFoundListner. MediaUtility
 * calls onVideoObtained with the results so far, and those are throttled, sorted and passed on as
 * partial updates. run then sends one complete result. stopThraed clears the folder listener.
 */
package com.drasavik.ok.thread;

import com.drasavik.ok.HDVideoPlayerApplication;
import com.drasavik.ok.entity.MediaFolder;
import com.drasavik.ok.entity.VideoFile;
import com.drasavik.ok.interfaces.IMediaFolderListner;
import com.drasavik.ok.interfaces.IVideosFoundListner;
import com.drasavik.ok.media.IPartialResult;
import com.drasavik.ok.media.MediaFileComparer;
import com.drasavik.ok.media.MediaUtility;

import java.util.ArrayList;
import java.util.Collections;

public class MediaFolderThraed extends Thread implements IPartialResult
{

  private volatile IMediaFolderListner mMediaFragment;
  /**
   * When this is true, partial updates are suppressed, and only the final result from run reaches
   * the listener.
   */
  private boolean mIsCachPresent;
  private IVideosFoundListner mVideoListListner;
  /**
   * Holds the time of the last partial update in milliseconds. It starts at zero, so the first
   * callback always passes the throttle.
   */
  long prevTime = 0;

  public MediaFolderThraed(IMediaFolderListner inMediaFragment,
          boolean isCachPresent)
  {
    mMediaFragment = inMediaFragment;
    mIsCachPresent = isCachPresent;
  }

  public MediaFolderThraed(IVideosFoundListner inMediaFragment, boolean isCachPresent)
  {
    mVideoListListner = inMediaFragment;
    mIsCachPresent = isCachPresent;
  }

  @Override
  public void run()
  {
    if(mMediaFragment != null)
    {
      ArrayList<MediaFolder> allVideoFiles = MediaUtility.getMediaFolders(
              HDVideoPlayerApplication.getContext(), this);
      // false marks the final, complete result; partial updates pass true. The field is read
      // once, as stopThraed may clear it meanwhile.
      IMediaFolderListner mediaFragment = mMediaFragment;
      if (mediaFragment != null)
        mediaFragment.setFolderData(allVideoFiles, false);
    }
    
    if(mVideoListListner != null)
    {
      ArrayList<VideoFile> mediaToScan = MediaUtility.getVideoFiles(
              HDVideoPlayerApplication.getContext(), this);
      mVideoListListner.onVideoList(mediaToScan, false); 
    }
   
  }

  /**
   * The returned flag only tells whether a listener is still set. It stays true even when the
   * update is skipped because of the cache flag or the throttle.
   */
  @Override
  public boolean onVideoObtained(ArrayList<VideoFile> mediaToScan)
  {
    long time = System.currentTimeMillis();
    boolean isFragmentPresent = false;
    IMediaFolderListner mediaFragment = mMediaFragment;
    if (mediaFragment != null || mVideoListListner != null)
      isFragmentPresent = true;
    else
      return isFragmentPresent;
      if(mIsCachPresent)
      {
        return isFragmentPresent;
      }
      // partial results are delivered at most every 500 ms
      if( prevTime + 500L >= time)
      {
        return isFragmentPresent;
      }
      prevTime =time;
      
    if (mediaToScan != null)
    {
      Collections.sort(mediaToScan, new MediaFileComparer());
      if(mVideoListListner != null)
      {
        mVideoListListner.onVideoList(mediaToScan, true);
      }
      if (mediaFragment != null)
      {
        ArrayList<MediaFolder> videoFolders = MediaUtility
                .getVideoFolders(mediaToScan);
        mediaFragment.setFolderData(videoFolders, true);
      }

    }
    return isFragmentPresent;
  }

  public void stopThraed()
  {
    mMediaFragment = null;
  }

}
