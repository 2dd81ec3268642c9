/*
 * Binds download entries to rows that show name, size, status, progress, time left and a
 * thumbnail, and keeps each row current while it is on screen. Binding a row makes its holder the
 * entry's progress listener, and recycling the row removes it. A progress event therefore posts a
 * redraw, through the list listener, of whichever entry the holder has at that moment. Each row's
 * overflow menu can start, pause, delete or open details. Deleting removes the entry from the
 * shared list, notifies the listener, can also delete the file, and passes the shorter list back
 * to the fragment.
 */
package com.drarenex.videodownloader.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.entity.DownloadItem;
import com.drarenex.videodownloader.entity.ImageDownloadbleView;
import com.drarenex.videodownloader.fragments.DownloadItemFragment;
import com.drarenex.videodownloader.threads.IDownloadProgressListner;
import com.drarenex.videodownloader.utils.DownloadedThumbImageCache;
import com.drarenex.videodownloader.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadItemRecyclerViewAdapter extends RecyclerView.Adapter<DownloadItemRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the list object given to the constructor or to setData, not a copy. A removal made
     * during delete therefore changes the caller's list as well.
     */
    private List<DownloadItem> mValues;
    /**
     * The host callbacks for selection, deletion and posting runnables. The delete dialog also
     * casts this object to a Context.
     */
    private final DownloadItemFragment.OnListFragmentInteractionListener mListener;
    private final DownloadItemFragment mDownloadFragment;

    public DownloadItemRecyclerViewAdapter(List<DownloadItem> items, DownloadItemFragment.OnListFragmentInteractionListener listener,DownloadItemFragment inDownloadFragment) {
        mValues = items;
        mListener = listener;
        mDownloadFragment=inDownloadFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        DownloadItem item=holder.mItem;
        if(item!=null){
            item.removeProgressListner(holder);
        }
        // With mItem cleared, a progress callback that arrives late runs the redraw with a null
        // entry. The posted runnable catches and prints the resulting exception.
        holder.mItem=null;
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        DownloadItem item = mValues.get(position);
        if (item != null) {
            // Registering the holder lets the download call onDownloadProgress on this row as its
            // state changes.
            item.setProgressListner(holder);

            holder.mItem = item;
            // The click reads holder.mItem when it happens rather than the bound item, so a
            // rebound holder reports its current entry. The true flag marks a plain row tap; the
            // details menu passes false.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onListFragmentInteraction(holder.mItem,true);
                    }
                }
            });

            setDownloadDataToHolder(holder, item);
        }

    }

    /**
     * Copies all display fields of the entry into the row. Both binding and the posted progress
     * runnable call this method, so it always writes every field again rather than only the
     * changed ones.
     */
    private void setDownloadDataToHolder(ViewHolder inHolder,DownloadItem inItem) {
        Utility.setText(inHolder.mItemNameView, inItem.getmFileName());
        Utility.setText(inHolder.mItemSizeView, inItem.getmUISizeStr());
        Utility.setTextWithVisibility(inHolder.mItemStatusView, inItem.getmUIProgressStr());
        // A non-null progress string shows the bar and a null one hides it. Visibility is changed
        // only when it differs from the current state.
        if(inItem.getmUIProgressStr()!=null){
            if(inHolder.mItemProgressBar.getVisibility()==View.GONE) {
                inHolder.mItemProgressBar.setVisibility(View.VISIBLE);
            }
        }else{
            if(inHolder.mItemProgressBar.getVisibility()==View.VISIBLE) {
                inHolder.mItemProgressBar.setVisibility(View.GONE);
            }
        }

        inHolder.mItemProgressBar.setProgress(inItem.getMiProgress());
        Utility.setText(inHolder.mItemStrStatus, inItem.getmStrStatus());
        // This overwrites the size text set a few lines above with the size display string, so the
        // display string is what stays visible.
        Utility.setText(inHolder.mItemSizeView, inItem.getmSizeInfoDisplay());
        Utility.setTextWithVisibility(inHolder.mItemTimeLeftView, inItem.getmStrTimeLeft());

        // Once progress is above 20, the partly written file at location/fileName is handed to the
        // thumbnail cache. For example, 21 asks for a thumbnail of the file, while 20 clears the
        // URL and asks the cache with null. Exceptions on either path are swallowed so a thumbnail
        // failure does not stop the row update.
        if(inItem.getMiProgress()>20) {
            try {
                inHolder.mVideoThumbImage.setmUrl(inItem.getmLocation() + "/" + inItem.getmFileName());
               DownloadedThumbImageCache.getImage(inHolder.mVideoThumbImage);
            } catch (Exception e) {
            }
        }else{
            try {
                inHolder.mVideoThumbImage.setmUrl(null);
                DownloadedThumbImageCache.getImage(inHolder.mVideoThumbImage);
            } catch (Exception e) {
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return mValues != null?mValues.size():0;
    }


    /**
     * Row holder that also serves as the entry's progress listener and as the click and menu
     * listener for its overflow button.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements IDownloadProgressListner,View.OnClickListener ,PopupMenu.OnMenuItemClickListener{
        public final View mView;
        public DownloadItem mItem;
        private final TextView mItemStatusView;
        private final TextView mItemNameView;
        private final TextView mItemSizeView;
        private final ProgressBar mItemProgressBar;
        private final View mPopUpButton;
        private final TextView mItemStrStatus;
        private final TextView mItemTimeLeftView;
        private final ImageDownloadbleView mVideoThumbImage;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            mItemStatusView = (TextView) view.findViewById(R.id.item_status_percent);
            mItemNameView   = (TextView) view.findViewById(R.id.item_name);
            mItemSizeView   = (TextView) view.findViewById(R.id.item_size);
            mItemProgressBar=(ProgressBar) view.findViewById(R.id.item_progressbar);
            mPopUpButton=view.findViewById(R.id.item_more);
            mItemStrStatus=(TextView) view.findViewById(R.id.item_status);
            mItemTimeLeftView=(TextView) view.findViewById(R.id.item_time_left);
            // Tapping the overflow button calls onClick, which opens this row's popup menu.
            mPopUpButton.setOnClickListener(this);
            mVideoThumbImage = (ImageDownloadbleView) view.findViewById(R.id.imgview_logo);
        }



        @Override
        public void onDownloadProgress() {
            // The redraw is handed to the listener's postRunnable; with no listener the event is
            // dropped. The runnable reads mItem when it runs, so it draws whatever entry the
            // holder has at that point.
            if(mListener!=null) {
                mListener.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setDownloadDataToHolder(ViewHolder.this, mItem);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onClick(View v){
            showPopUp(v,this);
        }

        private void showPopUp(View v ,ViewHolder viewHolder){
            if(viewHolder!=null) {
                // The popup is anchored to this holder's overflow button.
                PopupMenu popup = new PopupMenu(v.getContext(),viewHolder.mPopUpButton );
                popup.inflate(R.menu.download_item_options);
                Menu menu=popup.getMenu();
                MenuItem startMenuItem=menu.findItem(R.id.popup_action_start);
                MenuItem menuItemPause=menu.findItem(R.id.popup_action_pause);
                DownloadItem dtem=viewHolder.mItem;
                // At most one of Start or Pause is made visible. Start appears for an unfinished
                // entry that is stopped or in error, and Pause for one still running. This code
                // makes neither visible for a finished entry.
                if(dtem!=null && !dtem.ismIsFinished()){
                      if(dtem.isStopped() || dtem.ismError()){
                          if(startMenuItem!=null){
                              startMenuItem.setVisible(true);
                          }
                      }else{
                          if(menuItemPause!=null){
                              menuItemPause.setVisible(true);
                          }
                      }
                }
                popup.setOnMenuItemClickListener(this);
                popup.show();
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // Start, pause and delete return true, marking the click as handled; details and
            // unknown items return false.
            boolean retValue=true;

            final DownloadItem dtem=this.mItem;
            int itemId=item.getItemId();
            if(itemId==R.id.popup_action_start){
                dtem.startDownload();
            }else if(itemId==R.id.popup_action_pause){
                dtem.setPauseDownloadFromUI();
            }else if(itemId==R.id.popup_action_delete){
                showDeleteConfirmDialog(dtem);
            }else if(itemId==R.id.popup_action_details){
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(dtem,false);
                }
                retValue=false;
            }else{
                retValue=false;
            }
            return  retValue;
        }

        private void showDeleteConfirmDialog(final DownloadItem inItem) {
            // Inflating the checkbox layout and building the dialog both cast mListener to
            // Context, so the listener must be a Context for delete to work.
            View layout = LayoutInflater.from((Context) mListener).inflate(R.layout.delete_dialog_layout, null);
            final  CheckBox switchView=(CheckBox)layout.findViewById(R.id.checkBox);
            new AlertDialog.Builder((Context) mListener)
                    .setTitle("Confirm")
                    .setMessage("Do you really want to delete download info?")
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            final List<DownloadItem> downloadInfoList=mValues;
                            // The entry's index is looked up when the user confirms rather than
                            // taken from a bound position, since rows may have shifted since the
                            // menu opened.
                            int iPostion=downloadInfoList.indexOf(inItem);
                            downloadInfoList.remove(iPostion);
                            notifyItemRemoved(iPostion);
                            // After the row is removed, the entry is marked deleted and the
                            // listener is told. The file at location/fileName is deleted only if
                            // the checkbox was ticked.
                            inItem.setDeleted();

                             mListener.onItemDeleted(inItem);

                            if(switchView.isChecked()){
                                File file=new File(inItem.getmLocation()+"/"+inItem.getmFileName());
                                file.delete();
                            }
                            if(mDownloadFragment!=null){
                                // The shortened shared list is passed back to the fragment's
                                // handleProgress.
                                mDownloadFragment.handleProgress(downloadInfoList);
                            }
                        }
                    })
                    .setView(layout)
                    .setNegativeButton(android.R.string.no, null).show();
        }

    }

    /**
     * A null list is ignored and the current data kept; otherwise the whole list is replaced and
     * every row is rebound.
     */
    public void setData(ArrayList<DownloadItem> data) {
        if(data!=null){
            mValues=data;
            this.notifyDataSetChanged();
        }
    }
}
