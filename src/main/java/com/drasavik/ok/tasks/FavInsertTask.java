/*
 * Saves one FavourateInfo on a background thread, into history or into favourites as the
 * constructor flag chooses, opening and closing the given data source around the write.
 */
package com.drasavik.ok.tasks;

import android.os.AsyncTask;

import com.drasavik.ok.db.CommentsDataSource;
import com.drasavik.ok.entity.FavourateInfo;

public class FavInsertTask extends AsyncTask<FavourateInfo, Void, Void>
{
  private CommentsDataSource mDatabaseSource;
  private boolean mIsHistory;

  public FavInsertTask(CommentsDataSource inDatabaseSource, boolean isHistory)
  {
    mDatabaseSource = inDatabaseSource;
    mIsHistory = isHistory;

  }

  @Override
  protected Void doInBackground(FavourateInfo... params)
  {
    try
    {
      mDatabaseSource.open();
      if (mIsHistory)
      {
        // Only the first argument is stored, and any further ones passed to execute are ignored.
        mDatabaseSource.createHistory(params[0]);
      }
      else
      {
        mDatabaseSource.createFav(params[0]);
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
