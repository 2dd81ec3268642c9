/*
 * Shows the context menu for one stream row, anchored to the row's view_popup_anchor child. Play
 * launches the player for the stream URL with no ads, and delete removes the record from the data
 * source and the row from the adapter. Edit opens the DialogUtils stream dialog prefilled with the
 * entry.
 */
package com.drasavik.ok.uiutils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.drasavik.ok.R;
import com.drasavik.ok.adapters.StreamRecycleViewAdapter;
import com.drasavik.ok.db.CommentsDataSource;
import com.drasavik.ok.entity.StreamInfo;
import com.drasavik.ok.utils.Activitylauncher;
import com.drasavik.ok.utils.AdmobAds;

public class PopupUtils
{
  public static void showStreamsPopup(final Context inContext, View v, final StreamInfo listElement,
          final CommentsDataSource datasource, final int pos,
          final StreamRecycleViewAdapter streamAdapter, final View addStreams)
  {
    PopupMenu popup = new PopupMenu(inContext, v.findViewById(R.id.view_popup_anchor));
    // Inflate the menu from xml
    popup.getMenuInflater().inflate(R.menu.your_stream_context_menu, popup.getMenu());
    // Setup menu item selection
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        int id = item.getItemId();
        if (id == R.id.menu_play)
        {
          Activitylauncher.launchPlayer(inContext, listElement.getUrl(), null, AdmobAds.NO_ADS, -1, -1, -1);
        }
        else if (id == R.id.menu_delete)
        {
          // The database record is removed before the adapter row, and pos must still match the
          // index of listElement in the adapter.
          datasource.open();
          datasource.deleteComment(listElement);
          datasource.close();
          streamAdapter.deleteElement(pos);
        }
        else if (id == R.id.menu_edit)
        {
          AlertDialog addDialog = DialogUtils.createStreamDialog(listElement, pos, inContext, datasource,
                  streamAdapter, addStreams);
          addDialog.show();
        }

        // Every click is reported as handled, including items that match none of the cases above.
        return true;
      }
    });
    // Show the menu
    popup.show();
  }
}
