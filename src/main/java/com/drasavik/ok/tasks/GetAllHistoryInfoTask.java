/*
 * Loads all history records on a background thread and delivers them in onPostExecute through the
 * same onFavDataObtained callback used for favourites, so a listener cannot tell the two apart by
 * method. The data source is opened and closed inside doInBackground.
 */
package com.drasavik.ok.tasks;

import android.os.AsyncTask;

import com.drasavik.ok.db.CommentsDataSource;
import com.drasavik.ok.entity.FavourateInfo;
import com.drasavik.ok.interfaces.IFavourateDBListner;

import java.util.ArrayList;

public class GetAllHistoryInfoTask extends
        AsyncTask<Void, Void, ArrayList<FavourateInfo> >
{
    private IFavourateDBListner mFavDbListner;
    private CommentsDataSource mDataBaseHelper;
    
    public GetAllHistoryInfoTask(IFavourateDBListner inFavDbListner,
            CommentsDataSource inDataBaseHelper)
    {
        mFavDbListner = inFavDbListner;
        mDataBaseHelper = inDataBaseHelper;
    }
    @Override
    protected ArrayList<FavourateInfo> doInBackground(Void... params)
    {

        ArrayList<FavourateInfo> favList = null;
        try
        {
            mDataBaseHelper.open();
            favList = mDataBaseHelper.getAllHistoryData();
            mDataBaseHelper.close();
        }
        catch (Exception e)
        {
        }
        // This is null when open or the query throws, so the listener must handle a null list.
        return favList;
    }
    
    @Override
    protected void onPostExecute(ArrayList<FavourateInfo> result)
    {
        super.onPostExecute(result);
        if(mFavDbListner != null)
        {
            mFavDbListner.onFavDataObtained(result);
        }
    }

}
