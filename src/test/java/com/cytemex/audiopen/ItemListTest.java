/*
 * Robolectric tests of the recordings list screen, working on real files in the storage folder and
 * on the shared preferences file. Each test seeds three recordings and opens ItemListActivity
 * through LauncherTest.start. It then drives rows, buttons, dialogs and the more-menu popup, and
 * checks both what the screen shows and what ends up stored: names, paths and whether files exist.
 * Helpers idle the main looper after each action so that any posted work is done before the
 * checks. The stored list is oldest first while the rows show newest first, so row 0 is the last
 * stored entry.
 */
package com.cytemex.audiopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytemex.audiopen.models.DataHolder;
import com.cytemex.audiopen.utils.SPUtil;
import com.cytemex.audiopen.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The recordings list, ItemListActivity and ListitemAdapter. */
@RunWith(RobolectricTestRunner.class)
public class ItemListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file name the app reads its list from, so what is seeded here is what the screen shows.
     */
    private final SPUtil spUtil = new SPUtil(app, "audio__pen");
    /**
     * Creates the folder when it is missing, so the seed files can be written.
     */
    private final String dir = Utils.getStorageDir();
    private ItemListActivity list;
    private ListView rows;

    /** Saved recordings a.mp3, b.mp3, c.mp3, oldest first, with their files. */
    @Before
    public void seed() throws IOException {
        List<DataHolder> data = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            // Real 100-byte files, so the file-existence checks after rename and delete have
            // something to find.
            try (FileOutputStream out = new FileOutputStream(dir + name + ".mp3")) {
                out.write(new byte[100]);
            }
            // data.size() before the add is 0, 1, 2, so the three creation times differ in their
            // last digit.
            data.add(new DataHolder(name + ".mp3", "2026-01-01 10:00:0" + data.size(), "100B", "00:05", dir + name + ".mp3", "mp3", false));
        }
        // Stored as a, b, c in this order, so c is the newest.
        spUtil.setData(data);
    }

    private void open() {
        // Goes through LauncherTest.start so the clock moves forward as it would on a device.
        list = LauncherTest.start(ItemListActivity.class, new Intent(app, ItemListActivity.class)).get();
        rows = list.findViewById(R.id.item_list);
    }

    private static void idle() {
        // Runs everything that is already due on the main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        list.findViewById(id).performClick();
        idle();
    }

    private View row(int position) {
        // Child views of the ListView, so this index matches the adapter position only while the
        // list is scrolled to its top.
        return rows.getChildAt(position);
    }

    private String rowName(int position) {
        return ((TextView) row(position).findViewById(R.id.nameTv)).getText().toString();
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (DataHolder d : spUtil.getData()) {
            names.add(d.getName());
        }
        return names;
    }

    /**
     * The delete confirmation is a support-library AlertDialog, unlike the rename dialog, so it is
     * fetched as the latest dialog of any kind.
     */
    private static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types name into the latest rename dialog and presses its OK button. */
    private static AlertDialog rename(String name) {
        // ShadowAlertDialog tracks only framework AlertDialogs, and the rename dialog is one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Returned so callers can check whether the dialog stayed open after a name was refused.
        return dialog;
    }

    private PopupWindow openMore(int position) {
        row(position).findViewById(R.id.diandian_btn).performClick();
        // Found through the application shadow, because the popup is not a child view of the row.
        return shadowOf(app).getLatestPopupWindow();
    }

    private Intent nextStarted() {
        // Each call consumes one started intent and gives null when none are left.
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void showsRecordingsNewestFirstOrSaysTheListIsEmpty() {
        open();
        // c.mp3 comes first and a.mp3 last: the stored order reversed.
        assertEquals(3, rows.getChildCount());
        assertEquals("c.mp3", rowName(0));
        assertEquals("a.mp3", rowName(2));
        // The time line joins the creation time and the size with one space.
        assertEquals("2026-01-01 10:00:02 100B", ((TextView) row(0).findViewById(R.id.timeTv)).getText().toString());
        // Row checkboxes stay hidden until edit mode.
        assertEquals(View.GONE, row(0).findViewById(R.id.checkbox).getVisibility());

        // Emptying the store and opening again checks the empty state: a toast and a disabled edit
        // button.
        spUtil.setData(new ArrayList<DataHolder>());
        open();
        assertEquals("暂无录音记录~", ShadowToast.getTextOfLatestToast());
        assertFalse(list.findViewById(R.id.edit_btn).isEnabled());
    }

    @Test
    public void tapOpensThePlayerOrDropsARowWhoseFileIsGone() {
        open();
        // Position 1 is b.mp3, and the player receives the list position, not a path.
        shadowOf(rows).performItemClick(1);
        Intent player = nextStarted();
        assertEquals(MusicPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("musicPosition", -1));

        new File(dir + "c.mp3").delete();
        // Moves the clock a second past the last tap, more than the 500 ms double-click window in
        // Utils.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(rows).performItemClick(0);
        assertEquals("请注意：该文件已不存在，已从列表移除", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
        // Only the missing c.mp3 is dropped from storage, and no player is started.
        assertEquals(List.of("a.mp3", "b.mp3"), storedNames());
    }

    @Test
    public void longPressRenamesUnlessTheNameIsEmptyOrTaken() {
        open();
        // The long-press listener is called directly with row 0, which is c.mp3.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row(0), 0, 0);
        assertEquals("重命名（文件类型：mp3）", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // An empty name keeps the dialog open and shows a toast.
        assertTrue(rename("").isShowing());
        assertEquals(".mp3文件名称不可为空哦，请重试。", ShadowToast.getTextOfLatestToast());
        // a.mp3 already exists, so the name is refused and the dialog stays open.
        assertTrue(rename("a").isShowing());
        assertEquals("a.mp3已存在，请换名重试。", ShadowToast.getTextOfLatestToast());

        // A free name closes the dialog, renames the file on disk and rewrites the stored entry's
        // name and path in place, so it keeps its slot as the newest.
        assertFalse(rename("d").isShowing());
        idle();
        assertEquals("d.mp3", rowName(0));
        assertTrue(new File(dir + "d.mp3").exists());
        assertFalse(new File(dir + "c.mp3").exists());
        assertEquals(List.of("a.mp3", "b.mp3", "d.mp3"), storedNames());
        assertEquals(dir + "d.mp3", spUtil.getData().get(2).getAbs_path());
    }

    @Test
    public void editModeSelectsAndDeletesCheckedRowsUntilTheListIsEmpty() {
        open();
        Button edit = list.findViewById(R.id.edit_btn);
        Button selectAll = list.findViewById(R.id.all_select_btn);
        Button delete = list.findViewById(R.id.del_btn);
        click(R.id.edit_btn);
        // Back while in edit mode leaves edit mode instead of closing the screen.
        list.onBackPressed();
        assertEquals("编辑", edit.getText().toString());
        assertFalse(list.isFinishing());

        click(R.id.edit_btn);
        assertEquals("取消编辑", edit.getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.checkbox).getVisibility());
        // In edit mode a tap toggles the row's check instead of opening the player, and delete is
        // enabled only while some row is checked.
        shadowOf(rows).performItemClick(0);
        assertTrue(delete.isEnabled());
        shadowOf(rows).performItemClick(0);
        assertFalse(delete.isEnabled());
        // Select all, pressed a second time, clears every check and leaves delete disabled.
        click(R.id.all_select_btn);
        assertEquals("取消全选", selectAll.getText().toString());
        click(R.id.all_select_btn);
        assertEquals("全选", selectAll.getText().toString());
        assertFalse(delete.isEnabled());

        // Position 1 is b.mp3, so only that row is deleted after confirming, together with its
        // file.
        shadowOf(rows).performItemClick(1);
        click(R.id.del_btn);
        confirm();
        assertEquals(List.of("a.mp3", "c.mp3"), storedNames());
        assertFalse(new File(dir + "b.mp3").exists());
        assertTrue(new File(dir + "c.mp3").exists());

        // Select all on the two rows left deletes both, which empties storage and disables edit.
        click(R.id.all_select_btn);
        click(R.id.del_btn);
        confirm();
        assertTrue(spUtil.getData().isEmpty());
        assertFalse(new File(dir + "a.mp3").exists());
        assertFalse(edit.isEnabled());
        assertEquals("历史记录已清空~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreButtonPlaysRenamesSharesAndDeletes() {
        open();
        // Play in the more menu passes the same list position that a tap does.
        openMore(1).getContentView().findViewById(R.id.more_play).performClick();
        assertEquals(1, nextStarted().getIntExtra("musicPosition", -1));

        openMore(1).getContentView().findViewById(R.id.more_rename).performClick();
        // Renaming b.mp3 to e through the menu uses the same dialog as a long press.
        rename("e");
        assertEquals("e.mp3", rowName(1));
        assertTrue(new File(dir + "e.mp3").exists());

        openMore(1).getContentView().findViewById(R.id.more_share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, which carries the file URI of the renamed file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(new File(dir + "e.mp3")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Row 0 is c.mp3; deleting it leaves a and e in stored order.
        openMore(0).getContentView().findViewById(R.id.more_delete).performClick();
        confirm();
        assertEquals(List.of("a.mp3", "e.mp3"), storedNames());
        assertFalse(new File(dir + "c.mp3").exists());
    }
}
