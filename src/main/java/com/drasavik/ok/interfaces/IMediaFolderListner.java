package com.drasavik.ok.interfaces;

import com.drasavik.ok.entity.MediaFolder;

import java.util.ArrayList;

public interface IMediaFolderListner {
    /**
     * Callback that receives a list of media folders together with a flag.
     */
    void setFolderData(ArrayList<MediaFolder> listFolders, boolean inboolean);
}
