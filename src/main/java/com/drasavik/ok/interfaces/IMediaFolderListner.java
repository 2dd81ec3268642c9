package com.drasavik.ok.interfaces;

import com.drasavik.ok.entity.MediaFolder;

import java.util.ArrayList;

public interface IMediaFolderListner {
    /**
     * Callback that receives a list of media folders, and whether it is a cached or partial result.
     */
    void setFolderData(ArrayList<MediaFolder> listFolders, boolean isCached);
}
