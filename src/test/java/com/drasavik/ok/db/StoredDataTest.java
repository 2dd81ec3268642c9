/*
 * Runs the history and favourite tasks against the CommentsDataSource singleton, checks what they
 * store, and calls the data source directly for the cases it refuses. run blocks on each task and
 * then idles the main looper, so the callback that appends to mLoaded has run before the list is
 * read.
 */
package com.drasavik.ok.db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.drasavik.ok.entity.FavourateInfo;
import com.drasavik.ok.entity.StreamInfo;
import com.drasavik.ok.tasks.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

/** History and favourites stored through the tasks package, and the data source's branches. */
@RunWith(RobolectricTestRunner.class)
public class StoredDataTest {
    /**
     * Each load task's callback appends its list here, so the last entry is always the latest
     * result.
     */
    private final List<ArrayList<FavourateInfo>> mLoaded = new ArrayList<>();

    /**
     * Every path is built from the name, so a stored row shows which insert it came from.
     */
    private static FavourateInfo item(int id, String name, long time) {
        return new FavourateInfo(id, name, "/t/" + name, "/v/" + name, time, "/s/" + name);
    }

    private void run(AsyncTask<?, ?, ?> task) throws Exception {
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ArrayList<FavourateInfo> history() throws Exception {
        run(new GetAllHistoryInfoTask(mLoaded::add, CommentsDataSource.getInstance()).execute());
        return mLoaded.get(mLoaded.size() - 1);
    }

    @Test
    public void historyIsStoredReadRemovedAndCleared() throws Exception {
        run(new FavInsertTask(CommentsDataSource.getInstance(), true).execute(item(1, "one", 100)));
        run(new FavInsertTask(CommentsDataSource.getInstance(), true).execute(item(2, "two", 200)));
        // Reusing id 1 with a new name and time keeps two rows. Id 1 is first, with the first
        // insert's name and paths but the new time of 300.
        run(new FavInsertTask(CommentsDataSource.getInstance(), true).execute(item(1, "renamed", 300)));
        ArrayList<FavourateInfo> list = history();
        assertEquals(2, list.size());
        FavourateInfo first = list.get(0);
        assertEquals("1 one /t/one /v/one 300 /s/one", first.getId() + " " + first.getName() + " " + first.getThumbUrl()
                + " " + first.getUrl() + " " + first.getInsertedTime() + " " + first.getSubTitlePath());
        run(new FavRemoveTask(CommentsDataSource.getInstance(), true).execute(first));
        assertEquals(2, history().get(0).getId());
        run(new ClearHistorytask().execute());
        assertTrue(history().isEmpty());
    }

    @Test
    public void favouritesStreamsAndHistoryKeepTheirOwnRows() throws Exception {
        // The favourite with id -7 is inserted twice. One row remains, with the first name "fav"
        // but the later time 9, and history stays empty.
        run(new FavInsertTask(CommentsDataSource.getInstance(), false).execute(item(-7, "fav", 5)));
        run(new FavInsertTask(CommentsDataSource.getInstance(), false).execute(item(-7, "again", 9)));
        assertTrue(history().isEmpty());
        run(new GetAllFavourateInfoTask(mLoaded::add, CommentsDataSource.getInstance()).execute());
        ArrayList<FavourateInfo> favs = mLoaded.get(mLoaded.size() - 1);
        assertEquals(1, favs.size());
        assertEquals("fav", favs.get(0).getName());
        assertEquals(9, favs.get(0).getInsertedTime());
        CommentsDataSource data = CommentsDataSource.getInstance();
        data.open();
        // A history item with a null name returns -1, and a second stream with id 4 returns -1
        // while the first, "s", is kept.
        assertEquals(-1, data.createHistory(item(3, null, 1)));
        assertTrue(data.createComment(new StreamInfo(4, "s", "u")) > -1);
        assertEquals(-1, data.createComment(new StreamInfo(4, "t", "v")));
        assertEquals("s", data.getAllComments().get(0).getName());
        data.close();
        // With a null data source, the task delivers null to its callback.
        run(new GetAllHistoryInfoTask(mLoaded::add, null).execute());
        assertNull(mLoaded.get(mLoaded.size() - 1));
    }
}
