/*
 * Callback that receives found videos and whether they still need sorting.
 */
package com.drasavik.ok.interfaces;

import com.drasavik.ok.entity.VideoFile;

import java.util.ArrayList;

public interface IVideosFoundListner {
    void onVideoList(ArrayList<VideoFile> videos, boolean inSortNeeded);
}
