/*
 * Robolectric tests of the Streams tab, driven through its add button, add and edit dialogs and
 * each row's options popup. setUp creates the StandInServer before starting the main screen on tab
 * 3, takes the StreamFragment's root view, and waits until the add button is visible, which it is
 * while the list is empty. It then drains the started activities. The helpers settle pending work
 * before reading rows or clicking. They fill and confirm the latest dialog, find the row popup's
 * list through the window manager's views, and read CommentsDataSource back to check what was
 * stored.
 */
package com.drasavik.ok;

import static com.drasavik.ok.MainTestSupport.settle;
import static com.drasavik.ok.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasavik.ok.db.CommentsDataSource;
import com.drasavik.ok.entity.StreamInfo;
import com.drasavik.ok.fragments.StreamFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The Streams section of the main screen (tab 3). */
@RunWith(RobolectricTestRunner.class)
public class StreamsTest {
    private static final int STREAMS_TAB = 3;
    private StandInServer mServer;
    private VPMainNavigation mActivity;
    private View mRoot;

    @Before
    public void setUp() throws Exception {
        // Created first so its base URL is in the preferences before the main screen starts.
        mServer = new StandInServer();
        mActivity = MainTestSupport.startMain(STREAMS_TAB);
        // Keeps the root of a StreamFragment found; if none is found mRoot stays null and every
        // helper fails on it.
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StreamFragment) {
                mRoot = fragment.getView();
            }
        }
        // Waits for the fragment's initial load; the add button is visible only while no stream is
        // listed.
        waitFor(() -> addButton().getVisibility() == View.VISIBLE);
        // Drains activities started during start-up so each test's player checks see only their
        // own intents.
        while (shadowOf(mActivity).getNextStartedActivity() != null) {
        }
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    @Test
    public void addEditPlayAndDeleteAStream() throws Exception {
        assertEquals("Add stream", addButton().getText().toString());
        addButton().performClick();
        fillDialog("News", "http://127.0.0.1:1/live.m3u8");
        // Once a row exists the add button is hidden.
        assertEquals(View.GONE, addButton().getVisibility());
        // Rows show the name upper-cased ("News" becomes "NEWS"), while the stored name keeps its
        // case, as checked after the edit.
        assertEquals("NEWS", rowText(0, R.id.txt_stream_name));
        assertEquals("http://127.0.0.1:1/live.m3u8", rowText(0, R.id.txt_stream_url));

        // Edit through the row's options: the list stays on screen and shows the new name.
        clickRowOption(0, 1);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The edit dialog is filled with the stored name, not the upper-cased text shown in the
        // row.
        assertEquals("News", ((EditText) edit.findViewById(R.id.stream_name)).getText().toString());
        fillDialog("World", "http://127.0.0.1:1/live.m3u8");
        // Editing keeps the list on screen rather than switching to the empty view.
        assertTrue(mRoot.isShown());
        assertEquals("WORLD", rowText(0, R.id.txt_stream_name));
        assertEquals("World", storedStreams().get(0).getName());

        // A tap and "play" open the player on the stream URL.
        list().getChildAt(0).performClick();
        // Also asserts that no second activity was started by the tap.
        assertPlayerStarted("http://127.0.0.1:1/live.m3u8");
        clickRowOption(0, 0);
        assertPlayerStarted("http://127.0.0.1:1/live.m3u8");

        // Delete removes the row from the adapter and from the database.
        clickRowOption(0, 2);
        assertEquals(0, list().getAdapter().getItemCount());
        assertTrue(storedStreams().isEmpty());
    }

    @Test
    public void rowsActOnTheirCurrentPositionAfterChanges() throws Exception {
        addButton().performClick();
        fillDialog("First", "http://127.0.0.1:1/a");
        shadowOf(mActivity).clickMenuItem(R.id.action_addstream);
        // A second stream is added from the menu, since the add button is hidden once a row
        // exists.
        fillDialog("Second", "http://127.0.0.1:1/b");
        // The newest stream is listed first, so "Second" is at row 0 and "First" at row 1.
        assertEquals("SECOND", rowText(0, R.id.txt_stream_name));
        // Kept from before the delete, to click a row view whose bound position has since changed.
        View firstRow = list().getChildAt(1);

        clickRowOption(0, 2);
        assertEquals(1, list().getAdapter().getItemCount());
        // The row of "First" was bound at position 1 and now sits at 0.
        firstRow.findViewById(R.id.ll_options_more).performClick();
        clickPopupItem(1);
        // One row and one stored stream after the edit show that "First" itself was edited and no
        // row was added or lost.
        fillDialog("First edited", "http://127.0.0.1:1/a");
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("FIRST EDITED", rowText(0, R.id.txt_stream_name));
        assertEquals(1, storedStreams().size());
    }

    @Test
    public void emptyFieldsAreRefusedAndRefreshReloads() throws Exception {
        addButton().performClick();
        // A blank name is refused, and so is a blank URL below; neither adds a row or a stored
        // stream.
        fillDialog("", "http://127.0.0.1:1/a");
        addButton().performClick();
        fillDialog("Name", "");
        assertEquals(0, list().getAdapter().getItemCount());
        assertTrue(storedStreams().isEmpty());

        CommentsDataSource data = CommentsDataSource.getInstance();
        data.open();
        // Written straight to the database, bypassing the UI, so only a reload can show it.
        data.createComment(new StreamInfo(7, "Stored", "http://127.0.0.1:1/s"));
        data.close();
        shadowOf(mActivity).clickMenuItem(R.id.action_refresh);
        // The reload is asynchronous, so the test waits for one item, then settles so the row view
        // is laid out before it is read.
        waitFor(() -> list().getAdapter().getItemCount() == 1);
        settle();
        assertEquals("STORED", rowText(0, R.id.txt_stream_name));
        assertEquals(View.GONE, addButton().getVisibility());
    }

    /**
     * The add button reuses the no-content retry button's id; its text is "Add stream".
     */
    private TextView addButton() {
        return (TextView) mRoot.findViewById(R.id.btn_no_content_retry);
    }

    private RecyclerView list() {
        return (RecyclerView) mRoot.findViewById(R.id.list);
    }

    /**
     * row is the RecyclerView's child index; settling first lets pending binds and layout finish
     * so the child exists.
     */
    private String rowText(int row, int id) {
        settle();
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Always fills the most recent dialog, so it must follow the click that opened it.
     */
    private void fillDialog(String name, String url) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.stream_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.stream_url)).setText(url);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens a row's options and picks an item: 0 play, 1 edit, 2 delete. */
    private void clickRowOption(int row, int item) {
        settle();
        list().getChildAt(row).findViewById(R.id.ll_options_more).performClick();
        clickPopupItem(item);
    }

    /**
     * The popup is a separate window outside the activity's view tree, so this reads the mViews
     * list of the hidden WindowManagerGlobal singleton by reflection and takes its last view, the
     * window added most recently. It then clicks the list item, passing item as both position and
     * id.
     */
    private void clickPopupItem(int item) {
        settle();
        List<View> views = ReflectionHelpers.getField(
                ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                        getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        ListView menu = findList(views.get(views.size() - 1));
        menu.performItemClick(null, item, item);
        settle();
    }

    /**
     * Depth-first search returning the first ListView in the tree, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checks the next started activity is PlayerActivity with the URL in "data_url", and that it
     * was the only one started.
     */
    private void assertPlayerStarted(String url) {
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("data_url"));
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    /**
     * Opens the data source only around the read, leaving it closed as the UI code may expect.
     */
    private static List<StreamInfo> storedStreams() {
        CommentsDataSource data = CommentsDataSource.getInstance();
        data.open();
        List<StreamInfo> streams = data.getAllComments();
        data.close();
        return streams;
    }
}
