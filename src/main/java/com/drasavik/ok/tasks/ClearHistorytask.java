/*
 * Deletes every history record on a background thread, using the shared CommentsDataSource
 * instance, which is opened before the delete and closed after it.
 */
package com.drasavik.ok.tasks;

import android.os.AsyncTask;

import com.drasavik.ok.db.CommentsDataSource;

public class ClearHistorytask extends AsyncTask<Void, Void, Void>
{

  @Override
  protected Void doInBackground(Void... params)
  {
    try
    {
      CommentsDataSource dataSource = CommentsDataSource.getInstance();
      dataSource.open();
      dataSource.deleteAllHistory();
      dataSource.close();
    }
    catch (Exception e)
    {
    }
    return null;
  }

}
