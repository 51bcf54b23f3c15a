/*
 * Drives the files page end to end under Robolectric. FileManageFragment runs in a plain
 * FragmentActivity, and PhotoPagerActivity and PlayLocalVideoActivity are built by hand from the
 * intents each screen starts. setUp grants permissions, resets static click state and
 * FileProvider's root cache, and fills the image and video folders with two decodable pictures on
 * different days and one video. The main looper is paused, so helpers advance it in looper time
 * (idle) or wait in real time while draining it (settle), because scans, decoding and the player
 * timer run on other threads. Cells are found by the file path each thumbnail keeps as its tag.
 */
package com.taltalia.eye.file;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.golite.eye.R;
import com.qing.mvpart.util.ClickUtil;
import com.taltalia.eye.file.view.PhotoPagerActivity;
import com.taltalia.eye.file.view.PlayLocalVideoActivity;
import com.taltalia.eye.file.view.fragment.FileManageFragment;
import com.taltalia.eye.file.presenter.VideoPresenterImpl;
import com.taltalia.eye.publico.util.DateUtil;
import com.taltalia.eye.service.PlayerUtils;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static com.taltalia.eye.playback.PlaybackJobsTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The files page's jobs on files put in the app's image and video folders. */
@RunWith(RobolectricTestRunner.class)
public class FilesJobsTest {
    /**
     * The names follow the time pattern the file rules accept: two pictures on different days, and
     * a video on the same day as the later picture.
     */
    static final String DAY10 = "20261210093000000.jpeg", DAY12 = "20261212080000000.jpeg", VIDEO = "20261212101500000.mp4";
    private File images, videos;
    private FragmentActivity host;
    private FileManageFragment page;

    @Before
    public void setUp() throws Exception {
        // Granted on the shadow application before any page opens, so the page's permission checks
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // Runs before any page exists, so no leftover debounce state can swallow the first tap.
        resetStatics();
        set(FileProvider.class, "sCache", new HashMap<>()); // roots of an earlier test's storage
        images = new File(PlayerUtils.getImagePath(RuntimeEnvironment.getApplication()));
        videos = new File(PlayerUtils.getVideoPath(RuntimeEnvironment.getApplication()));
        // Both folders are emptied so every test starts with exactly the three files written
        // below.
        for (File dir : new File[]{images, videos}) {
            dir.mkdirs();
            for (File f : dir.listFiles()) f.delete();
        }
        // Real JPEG bytes rather than empty files, so the image loader can produce a drawable that
        // later tests wait for.
        picture(new File(images, DAY10));
        picture(new File(images, DAY12));
        try (FileOutputStream out = new FileOutputStream(new File(videos, VIDEO))) {
            out.write(new byte[10000]); // 10 s in the SDK stand-in's local-file player
        }
    }

    /** Click debouncing (ClickUtil, ButterKnife) keeps static state from earlier tests; each test's clock starts anew. */
    public static void resetStatics() throws Exception {
        set(ClickUtil.class, "lastClickTime", 0L);
        set(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Sets a field by reflection whatever its access; the null receiver means only static fields
     * can be set this way.
     */
    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void picture(File f) throws Exception {
        // A 40x30 bitmap compressed at quality 80: small, but a valid JPEG.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }

    static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every task due by then;
        // idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (in real time) for background work such as the file scan and the player's 1 s timer. */
    static void settle(long realMs) throws InterruptedException {
        // Sleeps in 50 ms steps and drains the main looper after each one, so results posted from
        // worker threads are handled while waiting.
        long end = System.currentTimeMillis() + realMs;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle(0);
        }
    }

    /** A tap as the user makes it: after the fast-click windows, then the main looper runs. */
    static void tap(View v) {
        // A second of looper time first, so the debounce checks see a fresh tap rather than a
        // repeat of the previous one.
        idle(1000);
        v.performClick();
        // Runs whatever the click posted to the main looper.
        idle(0);
    }

    private void openPage() throws InterruptedException {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page = new FileManageFragment();
        // commitNow attaches the fragment at once, so page.getView() is usable on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        waitFor(() -> grid().getChildCount() > 0);           // the files are listed on an io thread
    }

    private ViewGroup grid() {
        return page.getView().findViewById(R.id.sgv_file_file_grid);
    }

    /** What the grid shows: day headers and file names, a video with its badge. */
    private List<String> shown() {
        // First gives the main looper 100 ms to apply pending updates before the grid is read.
        idle(100);
        List<String> out = new ArrayList<>();
        ViewGroup grid = grid();
        // Only the cells the grid holds right now are read, so files scrolled out of view are
        // absent. A cell may give a header, a thumbnail or both, and the " video" suffix comes
        // from the visibility of iv_video_bg.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView header = cell.findViewById(R.id.header);
            View thumb = cell.findViewById(R.id.grid_item);
            if (header != null) out.add(header.getText().toString());
            // The thumbnail's tag under R.id.grid_item holds the file's path; only the name is
            // kept.
            if (thumb != null) out.add(new File((String) thumb.getTag(R.id.grid_item)).getName()
                    + (cell.findViewById(R.id.iv_video_bg).getVisibility() == View.VISIBLE ? " video" : ""));
        }
        return out;
    }

    private View thumb(String name) {
        ViewGroup grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View thumb = grid.getChildAt(i).findViewById(R.id.grid_item);
            // Matches on the end of the path, so the name must be a suffix no other shown file
            // shares.
            if (thumb != null && ((String) thumb.getTag(R.id.grid_item)).endsWith(name)) return grid.getChildAt(i);
        }
        throw new AssertionError(name + " not shown");
    }

    /** The grid's cell that holds the header of the day. */
    private View header(String day) {
        ViewGroup grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView header = grid.getChildAt(i).findViewById(R.id.header);
            // Needs an exact text match, so only a whole day string finds its header.
            if (header != null && header.getText().toString().equals(day)) return grid.getChildAt(i);
        }
        throw new AssertionError(day + " not shown");
    }

    /** Cell a takes room and stands wholly above cell b. */
    private static void above(View a, View b) {
        // Also requires a to have positive height, so a collapsed, empty cell cannot pass.
        assertTrue(a.getTop() + ".." + a.getBottom() + " above " + b.getTop(), a.getTop() < a.getBottom() && a.getBottom() <= b.getTop());
    }

    private String title() {
        // Edit mode shows the selection count in this centre text.
        return ((CommonTitleBar) page.getView().findViewById(R.id.publico_titlebar)).getCenterTextView().getText().toString();
    }

    private static void confirm() {
        // idle(0) first lets the dialog the tap posted appear, so it is the latest dialog; then
        // its positive action is pressed.
        idle(0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static void shareTarget(String action, String type) {
        // Registers another app's activity for the action and type, so the share intent resolves
        // and shows up as a started activity.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(action).setType(type), info);
    }

    @Test
    public void gridShowsFilesByDayNewestFirstWithVideoBadge() throws Exception {
        openPage();
        // One header per day, newest day first, and the video marked by its badge.
        assertEquals(Arrays.asList("2026-12-12", DAY12, VIDEO + " video", "2026-12-10", DAY10), shown());
        // Checks the laid-out positions, not just child order: each header must stand over its
        // day's cells.
        above(header("2026-12-12"), thumb(DAY12));
        above(header("2026-12-12"), thumb(VIDEO));
        above(thumb(DAY12), header("2026-12-10"));
        above(header("2026-12-10"), thumb(DAY10));
    }

    /** A cell the grid reuses after a scroll for a recording, whose frame the loader can't take, keeps no older picture. */
    @Test
    public void cellReusedForRecordingShowsNoOlderPicture() throws Exception {
        // Fifteen more pictures on a later day push the first day's files further down, so
        // scrolling has to reuse cells.
        for (int i = 10; i < 25; i++) picture(new File(images, "202612200800" + i + "000.jpeg"));
        openPage();
        // Waits until every visible thumbnail holds a picture, so the cells that get reused all
        // carry an older drawable.
        waitFor(() -> {
            for (int i = 0; i < grid().getChildCount(); i++) {
                ImageView thumb = grid().getChildAt(i).findViewById(R.id.grid_item);
                if (thumb != null && thumb.getDrawable() == null) return false;
            }
            return true;
        });
        GridView grid = (GridView) grid();
        for (int i = 0; i < 8; i++) grid.scrollListBy(grid.getHeight() / 3);   // cells that leave the top come back below
        // The video's cell came from a cell that had held a picture, and it must now be empty.
        assertNull(((ImageView) thumb(VIDEO).findViewById(R.id.grid_item)).getDrawable());
    }

    @Test
    public void editModeSelectsSharesAndDeletes() throws Exception {
        openPage();
        // The title bar's right button enters edit mode with nothing selected.
        tap(((CommonTitleBar) page.getView().findViewById(R.id.publico_titlebar)).getRightImageButton());
        String name = host.getString(R.string.filemanager_menu);
        assertEquals(name + "(0)", title());
        // In edit mode, a thumbnail tap selects the file instead of opening it.
        tap(thumb(DAY10).findViewById(R.id.grid_item));
        assertEquals(name + "(1)", title());
        // Select-all takes in all three files; pressing it again below clears the selection.
        tap(page.getView().findViewById(R.id.iv_file_all_select));
        assertEquals(name + "(3)", title());

        shareTarget(Intent.ACTION_SEND_MULTIPLE, "*/*");
        tap(page.getView().findViewById(R.id.iv_file_share));
        Intent share = shadowOf(host).getNextStartedActivity();
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        // Each stream is a content URI from the app's FileProvider, not a raw file path.
        assertEquals("com.golite.eye.fileprovider", uris.get(0).getAuthority());

        tap(page.getView().findViewById(R.id.iv_file_all_select));
        assertEquals(name + "(0)", title());
        // Only the video is selected, so only the video is deleted.
        tap(thumb(VIDEO).findViewById(R.id.grid_item));
        tap(page.getView().findViewById(R.id.iv_file_delete));
        confirm();
        // The later day's header stays because its picture remains.
        waitFor(() -> Arrays.asList("2026-12-12", DAY12, "2026-12-10", DAY10).equals(shown()));
        assertFalse(new File(videos, VIDEO).exists());
    }

    /** Taps a grid item in normal mode and opens the pager it asks for. */
    private PhotoPagerActivity pager(String name, Intent[] asked) throws InterruptedException {
        View cell = thumb(name);
        ViewGroup grid = grid();
        ((android.widget.AdapterView<?>) grid).performItemClick(cell, grid.indexOfChild(cell)
                + ((android.widget.AdapterView<?>) grid).getFirstVisiblePosition(), 0);
        // Robolectric records the started intent but launches nothing, so the pager is built from
        // that intent.
        asked[0] = shadowOf(host).getNextStartedActivity();
        PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, asked[0]).setup().get();
        settle(300);
        return pager;
    }

    @Test
    public void pagerOpensAtTheItemSwipesZoomsSharesAndDeletes() throws Exception {
        openPage();
        Intent[] asked = new Intent[1];
        PhotoPagerActivity pager = pager(DAY12, asked);
        // DAY12 opens the pager at 1 of 3, so the pager follows the grid's order with the headers
        // left out: DAY12, then VIDEO, then DAY10 at index 2.
        assertEquals("1/3", pager.getTitleText());
        ViewPager photos = pager.findViewById(R.id.pager_file_photo);
        photos.setCurrentItem(2, false);
        settle(300);
        assertEquals("3/3", pager.getTitleText());

        ImageView photo = shownPage(photos).findViewById(R.id.iv_file_photo);
        waitFor(() -> photo.getDrawable() != null);          // decoded on the image loader's pool
        pinch(photo);
        // A MATRIX scale type shows the pinch reached the zoom handling.
        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());

        // A single file goes out as ACTION_SEND with that file's own MIME type.
        shareTarget(Intent.ACTION_SEND, DateUtil.getMimeType(DAY10));
        tap(pager.findViewById(R.id.iv_file_photo_pager_share));
        Intent share = shadowOf(pager).getNextStartedActivity();
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(DAY10));

        // Deleting from the pager removes the file from disk and finishes the pager.
        tap(pager.findViewById(R.id.iv_file_photo_pager_delete));
        confirm();
        idle(0);
        assertFalse(new File(images, DAY10).exists());
        assertTrue(pager.isFinishing());
        // The pager's result is handed back to the host by hand; the grid then reloads without
        // DAY10 and without its day's header.
        shadowOf(host).receiveResult(asked[0], shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        waitFor(() -> Arrays.asList("2026-12-12", DAY12, VIDEO + " video").equals(shown()));
    }

    /** The page the pager shows. */
    private static View shownPage(ViewPager photos) {
        for (int i = 0; i < photos.getChildCount(); i++) {
            View page = photos.getChildAt(i);
            // The page whose left edge matches the pager's scroll offset is the one on screen.
            if (page.getLeft() == photos.getScrollX()) return page;
        }
        throw new AssertionError("no page shown");
    }

    /** Two fingers spreading apart on the view. */
    private static void pinch(View v) {
        // Every event shares t as its down time and comes 20 ms after the one before.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
        }
        // Each row gives both fingers' x positions per step: the fingers start 20 apart, then
        // spread to 280, 300 and 320.
        float[][] spans = {{150, 150}, {150, 170}, {20, 300}, {10, 310}, {0, 320}};
        // The second event is a pointer-down for pointer index 1, with the index carried in the
        // action's index bits.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int step = 0; step < actions.length; step++) {
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = spans[step][i];
                coords[i].y = 100;
            }
            // The first down event carries only the first finger.
            int count = step == 0 ? 1 : 2;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, actions[step], count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /** A finger on the seek bar moved from second a to second b, then lifted. */
    private static void drag(SeekBar bar, int a, int b) {
        // The track width excludes padding, so second s sits at paddingLeft + w*s/max. With a
        // width of 500 and a max of 10, second 3 falls at paddingLeft + 150.
        float w = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight(), y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at second a, moved to b, and lifted at b.
        int[] at = {a, b, b};
        for (int i = 0; i < 3; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], bar.getPaddingLeft() + w * at[i] / bar.getMax(), y, 0));
        }
        idle(0);
    }

    @Test
    public void videoPlaysInTheLocalPlayerWithSeekPauseSoundSnapshotAndClosesAtTheEnd() throws Exception {
        openPage();
        PhotoPagerActivity pager = pager(VIDEO, new Intent[1]);
        // On a video's page, the play sign is shown over the frame.
        View sign = shownPage((ViewPager) pager.findViewById(R.id.pager_file_photo)).findViewById(R.id.iv_file_video_sign);
        assertEquals(View.VISIBLE, sign.getVisibility());
        tap(sign);
        // Tapping the sign starts the local player with an intent, which is captured here.
        Intent play = shadowOf(pager).getNextStartedActivity();
        PlayLocalVideoActivity player = Robolectric.buildActivity(PlayLocalVideoActivity.class, play).setup().get();
        idle(0);
        // The player is still open after setup, so the video file was accepted.
        assertFalse(player.isFinishing());
        // The total time shows 00:10, matching the 10000 bytes written in setUp.
        assertEquals("00:10", ((TextView) player.findViewById(R.id.tv_file_play_video_total_time)).getText().toString());
        idle(1000);
        // One second of looper time, then real time so the 1 s timer can tick on its own thread.
        settle(1200);
        assertEquals("00:01", ((TextView) player.findViewById(R.id.tv_file_play_video_current_time)).getText().toString());
        // A progress of 1 after one second shows the bar counts in seconds.
        assertEquals(1, ((SeekBar) player.findViewById(R.id.sb_file_play_video_seekbar)).getProgress());

        // Pausing brings back the play sign over the video.
        tap(player.findViewById(R.id.iv_file_play_video_pause));
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_file_play_video_video_sign).getVisibility());
        settle(1200);
        SeekBar bar = player.findViewById(R.id.sb_file_play_video_seekbar);
        int at = bar.getProgress();
        drag(bar, at + 3, at);                               // away and back: let go on the second shown
        // Tapping the sign resumes playback and hides the sign again.
        tap(player.findViewById(R.id.iv_file_play_video_video_sign));
        assertEquals(View.GONE, player.findViewById(R.id.iv_file_play_video_video_sign).getVisibility());
        tap(player.findViewById(R.id.iv_file_play_video_sound));
        // After the sound button is tapped, the player core reports the sound as not paused.
        assertFalse(((VideoPresenterImpl) player.getPresenter()).getPlayerCore().GetIsVoicePause());
        int before = images.list().length;
        tap(player.findViewById(R.id.iv_file_play_video_capture));
        // A snapshot adds exactly one file to the image folder.
        assertEquals(before + 1, images.list().length);
        settle(1200);
        assertTrue(bar.getProgress() > at);                  // the bar follows the playing file again

        // Ten seconds of looper time carry playback past the end of the 10 s file.
        idle(10_000);
        waitFor(player::isFinishing);                        // the 1 s timer ticks on a pool thread
    }
}
