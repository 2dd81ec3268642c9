/*
 * Callback that is given the growing video list during a scan; returning false stops it.
 */
package com.drasavik.ok.media;

import com.drasavik.ok.entity.VideoFile;

import java.util.ArrayList;

public interface IPartialResult {
    public boolean onVideoObtained(ArrayList<VideoFile> inVideoList);
}
