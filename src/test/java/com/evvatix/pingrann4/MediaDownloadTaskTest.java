/*
 * Robolectric tests of MediaDownloadTask against a local PinServer. Each test runs one task to
 * completion, then checks the returned Post, the saved file's bytes, the single media store
 * insert, the Post table's rows and the progress bar. The completion callback counts into done,
 * and every download must call it exactly once, failures included.
 */
package com.evvatix.pingrann4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import app.media.MediaDownloadTask;

import com.evvatix.pingrann4.activity.ShareActivity;
import com.evvatix.pingrann4.data.Database;
import com.evvatix.pingrann4.data.Post;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class MediaDownloadTaskTest {
    private PinServer server;
    private ShareActivity activity;
    /**
     * JUnit makes a new test instance for each test, so this count starts at 0 every time.
     */
    private final AtomicInteger done = new AtomicInteger();

    @Before
    public void start() throws Exception {
        server = new PinServer();
        // a screen that holds a progress bar
        activity = ShareHost.share(null);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private Post download(String pageUrl) throws Exception {
        // The callback passed here bumps done, which the helper below checks.
        return download(new MediaDownloadTask(activity, activity.progressBar, done::incrementAndGet), pageUrl);
    }

    /**
     * Runs the task, pumps until AsyncTask reports FINISHED, checks the callback ran once, and
     * returns get(), the Post or null.
     */
    private Post download(MediaDownloadTask task, String pageUrl) throws Exception {
        task.execute(pageUrl);
        ShareHost.runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(1, done.get());
        return task.get();
    }

    /** The saved Posts' rows: caption, type and source. */
    private List<List<String>> rows() {
        // Reads through a new Database opened on the activity; try-with-resources closes both the
        // cursor and the helper, and an empty table gives an empty list.
        List<List<String>> rows = new ArrayList<>();
        try (Database database = new Database(activity);
             Cursor cursor = database.getReadableDatabase().rawQuery("SELECT caption, type, source FROM Post", null)) {
            while (cursor.moveToNext()) {
                rows.add(List.of(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return rows;
    }

    /**
     * Checks that the file lies in Pictures/pingrann and matches the served bytes. Exactly one
     * media store insert must go to the given images or video URI with the description and the
     * _data path. The Post table must hold only this Post, and the bar must reach 100.
     */
    private void assertSaved(Post post, String media, Uri store, String description) throws Exception {
        File file = new File(post.source);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pingrann"), file.getParentFile());
        assertArrayEquals(server.file(media), Files.readAllBytes(file.toPath()));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(store, inserts.get(0).getUri());
        assertEquals(description, inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DESCRIPTION));
        assertEquals(post.source, inserts.get(0).getContentValues().getAsString("_data"));
        assertEquals(List.of(List.of(post.caption, post.type, post.source)), rows());
        assertEquals(100, activity.progressBar.getProgress());
    }

    @Test
    public void savesAnImagePinAndRecordsItsPost() throws Exception {
        // The caption joins the page title, pin title and description with CRLF, then a blank line
        // and the two trailer tags.
        Post post = download(server.base + "/pin/1001/");
        assertEquals("Pin by Ada Baker on Pinterest\r\nLemon tart\r\nA sharp lemon tart on a crisp butter crust. #baking #lemon\r\n\r\n#pinterest #repost",
                post.caption);
        assertEquals(Post.IMAGE_TYPE, post.type);
        assertSaved(post, "/media/1001.jpg", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pin by Ada Baker on Pinterest");
    }

    @Test
    public void savesAVideoPin() throws Exception {
        Post post = download(server.base + "/pin/2002/");
        assertEquals(Post.VIDEO_TYPE, post.type);
        assertEquals("Pin by Cole Ng on Pinterest\r\nFolding dumplings\r\nPleat, pinch, steam. #dumplings\r\n\r\n#pinterest #repost", post.caption);
        assertSaved(post, "/media/2002.mp4", MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Pin by Cole Ng on Pinterest");
    }

    @Test
    public void skipsEmptyCaptionTextAndDropsTheTrailerAt28Hashtags() throws Exception {
        // full_name is emptied and 26 tags are added to the 2 already there, 28 in all; the
        // caption then takes another name for its title line and ends without the blank line and
        // trailer.
        String page = server.variant("tags", "/pin/1001/", text -> text
                .replace("\"full_name\": \"Ada Baker\"", "\"full_name\": \"\"")
                .replace("#baking #lemon", "#baking #lemon" + " #tart".repeat(26)));
        Post post = download(page);
        assertEquals("Pin by adabaker on Pinterest\r\nLemon tart\r\nA sharp lemon tart on a crisp butter crust. #baking #lemon" + " #tart".repeat(26),
                post.caption);
    }

    @Test
    public void fallsBackToOgImageAndTwitterTitleAndDescription() throws Exception {
        // Every line holding one of these marks is removed, so the task must take the image, title
        // and description from the remaining og and twitter tags; the saved file still matches the
        // same media.
        String page = server.variant("bare", "/pin/1001/", text -> PinServer.without(text,
                "twitter:image:src", "og:title", "og:description", "grid_title", "closeup_description"));
        Post post = download(page);
        assertEquals("Pin by Ada Baker on Pinterest\r\nLemon tart, sharp and sweet\r\nLemon tart on a butter crust.\r\n\r\n#pinterest #repost",
                post.caption);
        assertSaved(post, "/media/1001.jpg", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pin by Ada Baker on Pinterest");
    }

    @Test
    public void savesThePostWhenTheScreenIsGoneBeforeTheDownloadEnds() throws Exception {
        // activityRef is cleared before execute, as if the screen were gone; the Post row must
        // still be written.
        MediaDownloadTask task = new MediaDownloadTask(activity, activity.progressBar, done::incrementAndGet);
        task.activityRef.clear();
        Post post = download(task, server.base + "/pin/1001/");
        assertEquals(List.of(List.of(post.caption, post.type, post.source)), rows());
    }

    @Test
    public void aPageThatFailsGivesNullAndStillCallsDone() throws Exception {
        // No stub exists for pin 9999, so the server answers 404; the task gives null, writes no
        // row and still calls done once.
        assertNull(download(server.base + "/pin/9999/"));
        assertEquals(List.of(), rows());
    }
}
