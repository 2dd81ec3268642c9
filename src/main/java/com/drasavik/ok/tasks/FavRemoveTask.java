/*
 * Deletes one FavourateInfo on a background thread, from history or from favourites as the
 * constructor flag chooses, opening and closing the given data source around the delete.
 */
package com.drasavik.ok.tasks;

import android.os.AsyncTask;

import com.drasavik.ok.db.CommentsDataSource;
import com.drasavik.ok.entity.FavourateInfo;

public class FavRemoveTask extends AsyncTask<FavourateInfo, Void, Void>
{
  private CommentsDataSource mDatabaseSource;
  private boolean mIsHistory;

  public FavRemoveTask(CommentsDataSource inDatabaseSource, boolean isHistory)
  {
    mDatabaseSource = inDatabaseSource;
    mIsHistory = isHistory;
  }

  @Override
  protected Void doInBackground(FavourateInfo... params)
  {
    try
    {
      // Only the first argument is used. An empty argument list throws here, the catch swallows
      // it, and nothing is deleted.
      FavourateInfo curItem = params[0];
      mDatabaseSource.open();
      if (mIsHistory)
      {
        mDatabaseSource.deleteHistory(curItem);
      }
      else
      {
        mDatabaseSource.deleteFav(curItem);
      }
      mDatabaseSource.close();
      mDatabaseSource = null;
    }
    catch (Exception e)
    {
    }
    return null;
  }

}
