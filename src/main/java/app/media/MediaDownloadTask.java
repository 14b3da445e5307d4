/*
 * Turns a page URL into a saved media file plus a Post record. doInBackground fetches the page and
 * follows its og:url to a second page. It parses that page's embedded initial-state JSON and reads
 * a video URL and three caption parts through JSON path templates from Firebase Remote Config,
 * falling back to meta tags. It then streams the media to disk, posting progress to the bar on the
 * UI thread, registers the file with the media store and saves the Post, in that order.
 * onPreExecute resets the bar first, and onPostExecute tells the callback once the task has ended.
 */
package app.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.widget.ContentLoadingProgressBar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;

import com.evvatix.pingrann4.data.Database;
import com.evvatix.pingrann4.data.Post;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;

/**
 * Downloads the image or video behind the page URL in params[0], saves it and records a Post.
 * Returns null on any failure. The activity and progress bar are held weakly so a running download
 * does not keep them alive; the media store and the database go through the application context,
 * which outlives the activity.
 */
public class MediaDownloadTask extends AsyncTask<String, Integer, Post> {
    /**
     * Read from the worker thread for each progress update; get() returns null once the activity
     * has been collected.
     */
    public WeakReference<Activity> activityRef;
    public WeakReference<ContentLoadingProgressBar> progressRef;
    /**
     * May be null; when set, it is notified from onPostExecute whether or not a Post was produced.
     */
    public DownloadCallback callback;
    /**
     * Used by insertIntoMediaStore and by the database save at the end of doInBackground.
     */
    public Context appContext;
    // this is the interface that the calling class must implement
    public interface DownloadCallback{
        /**
         * Takes no argument, so the listener learns only that the task ended, not whether it
         * succeeded.
         */
        void done();
    }

    /**
     * The activity must be non-null because its application context is read here; the progress bar
     * is first used in onPreExecute.
     */
    public MediaDownloadTask(Activity activity, ContentLoadingProgressBar progressBar,  DownloadCallback callback) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.progressRef = new WeakReference<ContentLoadingProgressBar>(progressBar);
        this.callback = callback;
        this.appContext = activity.getApplicationContext();
    }

    /**
     * Runs on the UI thread before doInBackground, putting the bar in determinate mode at zero so
     * the percentages set during the download show from the start.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressRef.get().setIndeterminate(false);
        progressRef.get().setProgress(0);
    }

    /**
     * Returns a file in the Pictures/pingrann folder named by the current milliseconds plus the
     * extension, which must include its dot: 1234 ms and ".jpg" give "1234.jpg". The file itself
     * is created later by FileOutputStream.
     */
    public final File createMediaFile(String extension){
        String mediaSubDir = "pingrann";
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString(), mediaSubDir);
        // A plain file with the folder's name is removed and replaced by a directory; if creating
        // the folder fails, the error surfaces when FileOutputStream opens the file and is handled
        // by doInBackground's inner catch.
        if (directory.exists()) {
            if (! directory.isDirectory()) {
                directory.delete();
                directory.mkdir();
            }
        }
        else{
            directory.mkdir();
        }

        // keeps the folder out of the media scan
        try{
            new File(directory.getPath(), ".nomedia").createNewFile();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        String mediaFileName = System.currentTimeMillis() + extension;
        return new File(directory, mediaFileName);
    }

    /**
     * Gives null when the read throws, including a missing path and a non-string value, whose cast
     * to String fails inside the try. Callers treat null as not found and try their next path.
     */
    public String readJsonPath(Object jsonSource, String jsonPath){
        String pathValue = "";
        try {
            pathValue = JsonPath.read(jsonSource, jsonPath);
        } catch (Exception e) {
            return null;
        }
        return pathValue;
    }

    /**
     * isVideo picks the video or image table, and both get the same columns. The bucket id is the
     * hash of the lowercased parent path and the display name is the lowercased folder name, so
     * every file saved here groups into one album. "_data" carries the absolute path.
     */
    public void insertIntoMediaStore(boolean isVideo, File mediaFile, String images_captions){
        if(isVideo) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, mediaFile.getName());
            values.put(MediaStore.Video.Media.DESCRIPTION, images_captions);
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Video.Media.BUCKET_ID, mediaFile.getParent().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, mediaFile.getParentFile().getName().toLowerCase(Locale.US));
            values.put("_data", mediaFile.getAbsolutePath());
            ContentResolver cr = appContext.getContentResolver();
            cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        else{
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, mediaFile.getName());
            values.put(MediaStore.Images.Media.DESCRIPTION, images_captions);
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.BUCKET_ID, mediaFile.getParent().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, mediaFile.getParentFile().getName().toLowerCase(Locale.US));
            values.put("_data", mediaFile.getAbsolutePath());
            ContentResolver cr = appContext.getContentResolver();
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Returns the saved Post, or null when any step fails. Both page requests use the Remote
     * Config user agent, a fixed referrer and a 30 second timeout.
     */
    @Override
    public Post doInBackground(String... params)
    {
        try {
            // This first request is only used to read the og:url of params[0].
            org.jsoup.nodes.Element page_doc = Jsoup.connect(params[0])
                    .userAgent(FirebaseRemoteConfig.getInstance().getString("user_agent"))
                    .referrer("http://www.google.com")
                    .timeout(30000)
                    .get();

            org.jsoup.select.Elements og_url_elements = page_doc.select("meta[property=og:url]");
            String original_doc_url = "";
            Object json_post_object = null;
            String pinId = "";

            if (og_url_elements != null)
            {
                original_doc_url = og_url_elements.attr("content");
            }

            // the page behind og:url holds the embedded post data
            page_doc = Jsoup.connect(original_doc_url)
                    .userAgent(FirebaseRemoteConfig.getInstance().getString("user_agent"))
                    .referrer("http://www.google.com")
                    .timeout(30000)
                    .get();

            // Matches a script whose id ends in initial-state; first() yields null when none
            // matches, which skips the JSON branch below.
            org.jsoup.select.Elements javascript_code = page_doc.select("script[id$=initial-state]");
            org.jsoup.nodes.Element javascript_code_content = javascript_code.first();

            // twitter:image:src is preferred, with og:image as the fallback; attr takes the
            // content of the first matching element, or an empty string when none has it.
            org.jsoup.select.Elements image_elements = page_doc.select("meta[property=twitter:image:src]");
            if(image_elements.isEmpty())
                image_elements = page_doc.select("meta[property=og:image]");
            String image_url = image_elements != null ? image_elements.attr("content") : "";

            // The final caption joins caption1Before, caption1, caption1After, caption2, caption3
            // and, conditionally, the after text. Parts 2 and 3 carry their own leading CRLF.
            String videoUrl = "";
            String images_captions1Before = "";
            String images_captions1 = "";
            String images_captions1After = "";
            String images_captions2 = "";
            String images_captions3 = "";
            String images_captions_after = "";
            // Becomes true only when the video path read gives a non-null value.
            boolean isVideo = false;

            // without the embedded state only the image is saved, with no captions
            if(javascript_code_content != null)
            {
                // The script's first child node holds the JSON text. It is parsed once here, and
                // every later lookup queries this object.
                String jsonImageContentString = javascript_code_content.childNode(0).toString();
                String video_url_json_path;

                json_post_object = Configuration.defaultConfiguration().jsonProvider().parse(jsonImageContentString);

                if(og_url_elements != null) {
                    String og_url_content_string = og_url_elements.attr("content");
                    // The pin id is the text between the first "pin/" and the last "/", or the end
                    // when no slash follows the id. For example, ".../pin/12345/" and
                    // ".../pin/12345" both give "12345".
                    int pinIdStart = og_url_content_string.indexOf("pin/") + "pin/".length();
                    // Without "pin/" in the URL, indexOf gives -1, so the id starts at index 3.
                    int pinIdEnd = og_url_content_string.lastIndexOf("/");
                    pinId = og_url_content_string.substring(pinIdStart, pinIdEnd < pinIdStart ? og_url_content_string.length() : pinIdEnd);
                }
                else {
                    // Otherwise the pin id is the first key of the map under $.pins.
                    java.util.HashMap json_hashtbl_pins = JsonPath.read(json_post_object, "$.pins");
                    pinId = (String) json_hashtbl_pins.keySet().iterator().next();
                }

                // once caption1 is read it survives a failure further on
                boolean caption1Done = false;
                try{
                    // Each Remote Config path template gets the pin id through String.format. A
                    // null result leaves isVideo false, so videoUrl is used only when it was
                    // found.
                    video_url_json_path = String.format(FirebaseRemoteConfig.getInstance().getString("video_url_json_path"), pinId);
                    videoUrl = readJsonPath(json_post_object, video_url_json_path);
                    if(videoUrl != null)
                        isVideo = true;

                    // caption1_paths is a comma-separated list tried in order, and the first
                    // non-empty value wins. If none gives text, the last result stays, and a null
                    // becomes an empty string below.
                    String[] caption1Paths = FirebaseRemoteConfig.getInstance().getString("caption1_paths").split(",");
                    for(String path:caption1Paths) {
                        images_captions1 = readJsonPath(json_post_object, String.format(path, pinId));
                        if(images_captions1 != null && !images_captions1.isEmpty()) {
                            break;
                        }
                    }
                    if(images_captions1 == null)
                        images_captions1 = "";
                    caption1Done = true;
                    images_captions1Before = FirebaseRemoteConfig.getInstance().getString("caption1_before");
                    images_captions1After = FirebaseRemoteConfig.getInstance().getString("caption1_after");

                    // Same search as caption1, but a hit gets a CRLF prefix so it starts a new
                    // line: "Title" becomes "\r\nTitle".
                    String[] caption2Paths = FirebaseRemoteConfig.getInstance().getString("caption2_paths").split(",");
                    for(String path:caption2Paths) {
                        images_captions2 = readJsonPath(json_post_object, String.format(path, pinId));
                        if(images_captions2 != null && !images_captions2.isEmpty()) {
                            images_captions2 = "\r\n" + images_captions2;
                            break;
                        }

                    }
                    if(images_captions2 == null)
                        images_captions2 = "";

                    // When no caption2 path gives text, the title meta is used. twitter:title is
                    // used only when the og:title lookup is empty.
                    if(images_captions2.equals("")) {
                        org.jsoup.select.Elements og_title_meta_object = page_doc.select("meta[property=og:title]");
                        String og_title_meta = "meta[property=og:title]";
                        if(og_title_meta_object.isEmpty())
                            og_title_meta = "meta[property=twitter:title]";
                        org.jsoup.select.Elements title_elements = page_doc.select(og_title_meta);
                        // The fallback adds CRLF even when the title is empty, leaving caption2 as
                        // a bare line break.
                        if(title_elements != null)
                            images_captions2 = "\r\n" + title_elements.attr("content");
                    }

                    // Mirrors caption2, with og:description and then twitter:description as the
                    // meta fallback.
                    String[] caption3Paths = FirebaseRemoteConfig.getInstance().getString("caption3_paths").split(",");
                    for(String path:caption3Paths) {
                        images_captions3 = readJsonPath(json_post_object, String.format(path, pinId));
                        if(images_captions3 != null && !images_captions3.isEmpty()) {
                            images_captions3 = "\r\n" + images_captions3;
                            break;
                        }
                    }
                    if(images_captions3 == null)
                        images_captions3 = "";

                    if(images_captions3.isEmpty()) {
                        org.jsoup.select.Elements og_description_meta_object = page_doc.select("meta[property=og:description]");
                        String og_description_meta = "meta[property=og:description]";
                        if(og_description_meta_object.isEmpty())
                            og_description_meta = "meta[property=twitter:description]";
                        org.jsoup.select.Elements description_elements = page_doc.select(og_description_meta);
                        if(description_elements != null)
                            images_captions3 = "\r\n" + description_elements.attr("content");
                    }

                    // Read last, so an exception anywhere earlier in this block leaves it empty.
                    images_captions_after = FirebaseRemoteConfig.getInstance().getString("caption3_after");


                }catch(Exception e2)
                {
                    e2.printStackTrace();
                    if(!caption1Done) {
                        images_captions1Before = "";
                        images_captions1 = "";
                        images_captions1After = "";
                    }
                    images_captions2 = "";
                    images_captions3 = "";
                    images_captions_after = "";
                }
            }

            // Declared outside the try so the catch can close the streams and delete the file.
            File mediaFile = null;
            InputStream input = null;
            OutputStream output = null;
            try{
                String images_captions;
                if(isVideo)
                {
                    mediaFile = createMediaFile(".mp4");
                    // For a video the download switches to videoUrl, and the page image URL is
                    // dropped.
                    image_url = videoUrl;
                }
                else{
                    mediaFile = createMediaFile(".jpg");
                }
                // A first connection reads Content-Length, and openStream opens a second one for
                // the data. A length of -1 means unknown, which later switches the bar to
                // indeterminate.
                URL url = new URL(image_url);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                final int lengthOfFile = urlConnection.getContentLength();
                input = new BufferedInputStream(url.openStream(), 8192);
                output = new FileOutputStream(mediaFile);
                // Each pass reads up to 1024 bytes and posts a UI update before writing that
                // chunk.
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Copied into a final local so the Runnable, which runs later on the UI
                    // thread, sees the total of this pass.
                    final long per_prog_update = total;
                    // Once the activity is gone, get() yields null and the exception is caught
                    // here, so the download continues without progress.
                    try {
                        activityRef.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The percent is total * 100 / length. For example, 512 of
                                    // 2048 bytes gives 25.
                                    // With no length the bar turns indeterminate.
                                    if (lengthOfFile > 0)
                                        progressRef.get().setProgress((int) (per_prog_update * 100 / lengthOfFile));
                                    else
                                        progressRef.get().setIndeterminate(true);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }catch (Exception e2)
                    {
                        e2.printStackTrace();
                    }
                    output.write(data, 0, count);
                }
                // The file is complete and closed before it is registered, so the media store
                // entry and the Post point at finished data.
                output.flush();
                output.close();
                input.close();

                // The media store description gets only the caption1 part, while the Post caption
                // below gets every part.
                images_captions = images_captions1Before + images_captions1 + images_captions1After;
                insertIntoMediaStore(isVideo, mediaFile, images_captions);

                Post dbMapperPost = new Post();
                dbMapperPost.createDate = new Date();
                String caption = images_captions1Before+images_captions1+images_captions1After+images_captions2+images_captions3;
                // caption3_after is only appended while the caption has fewer than 28 hashtags
                int captionHashtagCount = caption.length() - caption.replace("#", "").length();
                if(captionHashtagCount < 28)
                    caption += images_captions_after;
                dbMapperPost.caption = caption;
                dbMapperPost.type = isVideo ? Post.VIDEO_TYPE : Post.IMAGE_TYPE;
                // source stores the absolute path of the saved file.
                dbMapperPost.source = mediaFile.getAbsolutePath();
                // Saved through a Database built on the application context; the same Post object
                // is returned to onPostExecute.
                new Database(appContext).getMapper(Post.class).save(dbMapperPost);
                return dbMapperPost;
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
                // a failed download closes its streams and leaves no partial file behind
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                }
                catch (Exception e3)
                {
                    e3.printStackTrace();
                }
                if (mediaFile != null)
                    mediaFile.delete();
            }

        } catch (Exception e) {
            // Catches page fetch and JSON parse errors, which happen before any file exists, so
            // nothing needs removing.
            e.printStackTrace();
        }
        // Every failure path ends here, so onPostExecute receives null.
        return null;
    }

    /**
     * Runs on the UI thread. The Post argument is not read, and the callback fires for success and
     * failure alike.
     */
    @Override
    public void onPostExecute(final Post retrieved_post) {
        super.onPostExecute(retrieved_post);

        if(callback != null){
            callback.done();
        }
    }
}
