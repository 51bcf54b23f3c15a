/*
 * Checks the file rules on real files in the Robolectric application's storage. One test fills a
 * scratch cache folder and calls FileHelper.searchImageAndVideo directly. The other fills the
 * image and video folders that PlayerUtils names, then reads the first emission of
 * FileDataSource.loadFiles. describe turns each FileItem into a "section day type name" line, so a
 * whole result compares as one string.
 */
package com.taltalia.eye.file;

import com.taltalia.eye.file.data.FileDataSource;
import com.taltalia.eye.file.data.model.FileItem;
import com.taltalia.eye.publico.util.FileHelper;
import com.taltalia.eye.service.PlayerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The rules the files page rests on: which files count, their day and type, groups and order. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    /**
     * Makes the folder if it is missing and deletes the files left in it, so each test starts from
     * only what it writes.
     */
    private static File dir(String path) {
        File dir = new File(path);
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete();
        return dir;
    }

    private static void touch(File dir, String... names) throws Exception {
        for (String name : names) new File(dir, name).createNewFile();
    }

    /**
     * One line per item, kept in list order, so a wrong order shows in the failure message as well
     * as a wrong value.
     */
    private static String describe(List<FileItem> items) {
        StringBuilder out = new StringBuilder();
        for (FileItem item : items) {
            out.append(item.getSection()).append(' ').append(item.getTime()).append(' ').append(item.getType())
                    .append(' ').append(new File(item.getPath()).getName()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void onlyTimeNamedPicturesAndVideosCountWithTheirDayAndType() throws Exception {
        File dir = dir(RuntimeEnvironment.getApplication().getCacheDir() + "/scan");
        // Only the time-named jpeg and mp4 are expected to count; the txt, the jpeg without a time
        // name and the time-named png are all left out.
        touch(dir, "20261212080000000.jpeg", "20261211230000000.mp4", "notes.txt", "holiday.jpeg",
                "20261212080000000.png");
        // A folder whose name looks like a time-named video must not count either.
        new File(dir, "20261210080000000.mp4").mkdir();
        List<FileItem> found = new ArrayList<>();
        FileHelper.searchImageAndVideo(dir.getPath(), found);
        String shown = describe(found);
        assertEquals(2, found.size());
        // A direct scan gives section 0, the day comes from the name's first eight digits, and the
        // picture gets type 0.
        assertTrue(shown, shown.contains("0 2026-12-12 0 20261212080000000.jpeg"));
        // The video gets type 1.
        assertTrue(shown, shown.contains("0 2026-12-11 1 20261211230000000.mp4"));
    }

    @Test
    public void filesGroupByDayNewestDayFirstAcrossBothFolders() throws Exception {
        // These are the folders loadFiles reads.
        File images = dir(PlayerUtils.getImagePath(RuntimeEnvironment.getApplication()));
        File videos = dir(PlayerUtils.getVideoPath(RuntimeEnvironment.getApplication()));
        touch(images, "20261210090000000.jpeg", "20261212090000000.jpeg");
        touch(videos, "20261212100000000.mp4", "20261211100000000.mp4");
        // Days run newest first across both folders, and sections count up from 1 in that order.
        // The two items of the shared day both get section 1, with the picture listed first.
        assertEquals("1 2026-12-12 0 20261212090000000.jpeg\n"
                + "1 2026-12-12 1 20261212100000000.mp4\n"
                + "2 2026-12-11 1 20261211100000000.mp4\n"
                + "3 2026-12-10 0 20261210090000000.jpeg\n", describe(new FileDataSource().loadFiles().blockingFirst()));

        // Both folders are removed entirely, not just emptied.
        for (File folder : new File[]{images, videos}) {
            for (File f : folder.listFiles()) f.delete();
            folder.delete();
        }
        // With no folders, loadFiles still emits, and the list it emits is empty.
        assertTrue(new FileDataSource().loadFiles().blockingFirst().isEmpty());
    }
}
