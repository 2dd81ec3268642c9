/*
 * Callback that hands over a loaded list of favourite entries.
 */
package com.drasavik.ok.interfaces;

import com.drasavik.ok.entity.FavourateInfo;

import java.util.ArrayList;

public interface IFavourateDBListner {
    void onFavDataObtained(ArrayList<FavourateInfo> list);
}
