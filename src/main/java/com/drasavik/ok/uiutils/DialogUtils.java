/*
 * Builds the add-or-edit dialog for a stream entry. When a StreamInfo is given, the fields are
 * prefilled and saving replaces that entry; when it is null, saving adds a new one. On the
 * positive button, the entered name and URL become a new StreamInfo, which is written through the
 * data source and shown in the adapter.
 */
package com.drasavik.ok.uiutils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.drasavik.ok.R;
import com.drasavik.ok.adapters.StreamRecycleViewAdapter;
import com.drasavik.ok.db.CommentsDataSource;
import com.drasavik.ok.entity.StreamInfo;

public class DialogUtils
{
  /**
   * position must be the adapter index of inStreamInfo, because editing removes it from the
   * adapter by index. addStreams may be null, and it is hidden once a stream is saved.
   */
  public static AlertDialog createStreamDialog(final StreamInfo inStreamInfo, final int position,
          Context inContext, final CommentsDataSource datasource,
          final StreamRecycleViewAdapter streamAdapter, final View addStreams)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
    LayoutInflater inflater = LayoutInflater.from(inContext);
    builder.setTitle(R.string.add_stream);
    final View dialogView = inflater.inflate(R.layout.aqua_add_stream_layout, null);

    if (inStreamInfo != null)
    {
      EditText streamName = (EditText) dialogView.findViewById(R.id.stream_name);
      streamName.setText(inStreamInfo.getName());
      EditText streamUrl = (EditText) dialogView.findViewById(R.id.stream_url);
      streamUrl.setText(inStreamInfo.getUrl());
    }

    builder.setView(dialogView)
            .setPositiveButton(R.string.add_stream,
                    new DialogInterface.OnClickListener()
                    {
                      @Override
                      public void onClick(DialogInterface dialog, int id)
                      {
                        EditText streamName = (EditText) dialogView
                                .findViewById(R.id.stream_name);
                        String streamNameValue = streamName.getText().toString();

                        EditText streamUrl = (EditText) dialogView
                                .findViewById(R.id.stream_url);
                        String streamUrlValue = streamUrl.getText().toString();
                        // The id comes from the URL alone, so entries with the same URL get the
                        // same id, and changing the URL during an edit yields a new id.
                        int streamId = streamUrlValue.hashCode();
                        StreamInfo information = new StreamInfo(streamId,
                                streamNameValue, streamUrlValue);
                        // Saving with an empty name or URL just closes the dialog and changes
                        // nothing.
                        if (information == null
                                || TextUtils.isEmpty(streamNameValue)
                                || TextUtils.isEmpty(streamUrlValue))
                        {
                          return;
                        }
                        datasource.open();
                        // Editing is done as a delete followed by an insert: the old record and
                        // its adapter row at position are removed first.
                        if (inStreamInfo != null)
                        {
                          datasource.deleteComment(inStreamInfo);
                          streamAdapter.deleteElement(position);
                        }

                        long result = datasource.createComment(information);
                        // A createComment result of -1 counts as failure, and then the adapter and
                        // the addStreams view stay unchanged.
                        if (result > -1)
                        {
                          if (addStreams != null)
                          {
                            addStreams.setVisibility(View.GONE);
                          }
                          streamAdapter.addNewStream(information);
                        }
                        datasource.close();

                      }
                    })
            .setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener()
                    {
                      @Override
                      public void onClick(DialogInterface dialog, int id)
                      {
                        dialog.cancel();
                      }
                    });

    return builder.create();
  }

}
