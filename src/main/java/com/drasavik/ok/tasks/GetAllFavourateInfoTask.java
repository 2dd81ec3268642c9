/*
 * Loads all favourite records from the given data source on a background thread, then hands the
 * list to the listener on the UI thread in onPostExecute. The data source is opened and closed
 * inside doInBackground, so the caller does not manage it.
 */
package com.drasavik.ok.tasks;

import android.os.AsyncTask;

import com.drasavik.ok.db.CommentsDataSource;
import com.drasavik.ok.entity.FavourateInfo;
import com.drasavik.ok.interfaces.IFavourateDBListner;

import java.util.ArrayList;

public class GetAllFavourateInfoTask extends
        AsyncTask<Void, Void, ArrayList<FavourateInfo> >
{
    private IFavourateDBListner mFavDbListner;
    private CommentsDataSource mDataBaseHelper;
    
    public GetAllFavourateInfoTask(IFavourateDBListner inFavDbListner,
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
            favList = mDataBaseHelper.getAllFavData();
            mDataBaseHelper.close();
        }
        catch (Exception e)
        {
        }
        // This stays null if open or the query throws, so the listener must accept a null list.
        return favList;
    }
    
    @Override
    protected void onPostExecute(ArrayList<FavourateInfo> result)
    {
        super.onPostExecute(result);
        // With a null listener the loaded list is simply dropped.
        if(mFavDbListner != null)
        {
            mFavDbListner.onFavDataObtained(result);
        }
    }

}
