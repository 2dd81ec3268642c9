package com.drarenex.videodownloader.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.drarenex.videodownloader.R;

public class DialogUtils {

    /**
     * Position in the thread choices (1 to 8 threads) selected when the dialog opens.
     */
    private static final int DEFAULT_THREADS_POSITION = 2;

    /**
     * The download dialog: file name (from the URL), folder (Utility.getDownloadFolder's default
     * folder) and number of threads. OK with an empty name is refused and the dialog stays open;
     * otherwise it closes and inListner starts the download.
     */
    public static void showDownloadDialog(final Activity inActivity, final IDownloadDialogEventListner inListner,
                                          final String inUrl) {
        View view = LayoutInflater.from(inActivity).inflate(R.layout.download_dialog_layout, null);
        final EditText fileName = (EditText) view.findViewById(R.id.download_file_name);
        final EditText location = (EditText) view.findViewById(R.id.download_location);
        final Spinner threads = (Spinner) view.findViewById(R.id.download_threads);
        fileName.setText(VolleyUtils.getFileName(inUrl));
        location.setText(Utility.getDownloadFolder(null, null));
        threads.setSelection(DEFAULT_THREADS_POSITION);

        final AlertDialog dialog = new AlertDialog.Builder(inActivity)
                .setTitle(R.string.title_download_dialog)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        // Set after show() so that a refused name does not close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = fileName.getText().toString().trim();
                if (name.isEmpty()) {
                    fileName.setError(inActivity.getString(R.string.msg_enter_file_name));
                    return;
                }
                dialog.dismiss();
                inListner.startDownloadInitializer(location.getText().toString().trim(), name, inUrl,
                        threads.getSelectedItemPosition() + 1);
            }
        });
    }
}
