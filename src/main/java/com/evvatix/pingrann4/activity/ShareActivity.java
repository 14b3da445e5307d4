/*
 * Shows a share screen that downloads one media item from a pin page and hands it to Instagram. On
 * create it counts runs in private preferences, offers a rating dialog when the count hits the
 * stored threshold, starts a background runnable, binds the views and builds temporary file paths.
 * MediaDownloadTask scrapes the page with Jsoup, takes an image URL from meta tags and, when an
 * initial-state script exists, reads a video URL and caption pieces from its JSON through paths
 * held in remote config. It writes these into the activity's public fields, streams the media into
 * the static temp file, then either registers it in the media store and finishes after a delay, or
 * launches Instagram. createTempFiles must run before the download, because the task writes to
 * tempImageFile or tempVideoFile.
 */
package com.evvatix.pingrann4.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;

import com.evvatix.pingrann4.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;

import com.share.app.support.BackgroundInitRunnable;
import com.share.app.support.BaseActivity;
import com.share.app.support.DelayedFinishRunnable;
import com.share.app.support.DontAskListener;
import com.share.app.support.DownloadProgressRunnable;
import com.share.app.support.InstagramLaunchRunnable;
import com.share.app.support.MessageRunnable;
import com.share.app.support.OkButtonListener;
import com.share.app.support.RateLaterListener;
import com.share.app.support.RateNowListener;
import com.share.app.support.SaveButtonListener;
import com.share.app.support.ShareButtonListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * Its state sits in public fields, and each listener and runnable is built with this activity, so
 * they share that state. MediaDownloadTask fills isVideo and the caption fields, and later steps
 * read them.
 */
public class ShareActivity extends BaseActivity {

    // VARIABLES

    public static String tempImageName;

    /**
     * Together with captionPrefix and captionSuffix it forms prefix + body + suffix, the media
     * store description written when a download finishes with finishAfter set.
     */
    public String captionBody;
    public String captionPrefix;
    public String captionSuffix;
    /**
     * When filled, it starts with "\r\n", so it begins a new line once joined to other text.
     */
    public String captionLine;
    /**
     * Like captionLine, it is prefixed with "\r\n" when filled, from a JSON path or the page's
     * description meta tag.
     */
    public String descriptionLine;
    public String footerLine;
    /**
     * onActivityResult starts this intent and reads its EXTRA_STREAM for request code 55. It must
     * be set before that result arrives.
     */
    public Intent shareIntent;
    public View buttonContainer;
    public Button shareButton;
    public Button saveButton;
    public Button okButton;
    public CheckBox dontShowCheckBox;
    public ShareActivity activityRef = this;
    public SharedPreferences prefs;
    public ContentLoadingProgressBar progressBar;
    /**
     * Threshold read from private preferences with a default of 4, compared with countOfRuns in
     * onCreate.
     */
    public int countToRate;
    public int countOfRuns;
    public TextView dialogText;
    /**
     * Starts false and becomes true only when the download task finds a video URL in the page
     * JSON. It picks the download source, the target file and the analytics event names.
     */
    public boolean isVideo;
    public String tempVideoFileName;
    public String tempImageFullPathName;
    public String tempVideoFullPathName;
    /**
     * Static, so the static MediaDownloadTask can open them directly. Each is null until
     * createTempFiles runs.
     */
    public static File tempImageFile;
    public static File tempVideoFile;
    public SharedPreferences defaultPrefs;

    // CONSTRUCTOR

    public ShareActivity() {
        this.captionBody = "";
        this.captionPrefix = "";
        this.captionSuffix = "";
        this.captionLine = "";
        this.descriptionLine = "";
        this.footerLine = "";
        this.isVideo = false;
        // Placeholder that createTempFiles replaces with a timestamped name.
        this.tempVideoFileName = "pingrann/tmpvideo.mp4";
        this.tempVideoFullPathName = "";
    }

    // EVENTS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Application-wide default preferences. Run counts live apart from these, in the
        // activity's own preferences.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activityRef.getApplication().getApplicationContext());

        // Get the launching intent
        Intent intent = getIntent();

        // Increment count of runs that have happened so far
        try {
            // Private preferences keep the run count and the rating threshold. With the default
            // threshold of 4, runs 1, 2 and 3 pass and the fourth run shows the dialog.
            prefs = getPreferences(MODE_PRIVATE);
            countToRate = prefs.getInt("countToRate",4);
            countOfRuns = prefs.getInt("countOfRuns", 0);
            countOfRuns += 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("countOfRuns", countOfRuns);
            // apply() writes in the background, so the new count is not stored yet when the dialog
            // appears.
            editor.apply();
            // Equality rather than greater-or-equal, so the dialog appears once, on the run where
            // the two match, unless the stored values change.
            if (countOfRuns == countToRate) {
                final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                alertBuilder.setTitle("Rate Pingrann");
                final String message =  activityRef.getString(R.string.rateText);
                alertBuilder.setMessage(message);
                alertBuilder.setPositiveButton("OK Now",new RateNowListener(this));
                alertBuilder.setNeutralButton("Later",new RateLaterListener(this));
                alertBuilder.setNegativeButton("Don't Ask",new DontAskListener(this));
                alertBuilder.create().show();
            }
        } catch (Exception e) {
            // A preference or dialog failure is only logged, and the rest of onCreate still runs.
            e.printStackTrace();
        }

        // Record that the user has made it to the share screen.
        if (defaultPrefs.getBoolean("madeItToShareScreen", false) == false) {
            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putBoolean("madeItToShareScreen", true);
            editor.apply();
        }

        // Start background work on a separate thread
        Thread thread = new Thread(new BackgroundInitRunnable(this));
        // Started before setContentView, so the runnable runs alongside the view setup below.
        thread.start();

        // Standard set up of UI and plumbing.
        setContentView(R.layout.activity_share_main) ;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        progressBar = findViewById(R.id.progressBar2);
        dialogText = findViewById(R.id.text_dialog);
        buttonContainer = findViewById(R.id.button_container);
        shareButton = findViewById(R.id.share_button);
        saveButton = findViewById(R.id.save_button);
        dontShowCheckBox = findViewById(R.id.checkbox_dont_show);
        // All views must be bound before prepareShare, which changes their visibility.
        okButton = findViewById(R.id.okbtn);
        // Prepare the shared media and wire up the buttons.
        try {
            // If prepareShare throws, none of the three buttons get listeners, and the user sees
            // the problem message tagged "#2".
            prepareShare();
            shareButton.setOnClickListener(new ShareButtonListener(this, intent));
            saveButton.setOnClickListener(new SaveButtonListener(this));
            okButton.setOnClickListener(new OkButtonListener(this, intent));
        } catch (Exception e) {
            e.printStackTrace();
            showMessage("#2 - "+e.getMessage(),getString(R.string.therewasproblem), true);
        }
    }

    // METHODS

    public final void launchInstagramShare() {
        try {
            // A non-null launch intent for the package counts as proof that the app is installed.
            boolean isInstalled = (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null);
            if (isInstalled) {
                // Posting through a handler on the main looper lets this method be called from any
                // thread while the launch still runs on the UI thread.
                final Handler handler = new Handler(activityRef.getMainLooper());
                handler.post(new InstagramLaunchRunnable(this));
            } else {
                // Reached when the app is not installed. Only the "#3" tag is passed, with no
                // exception text.
                showMessage("#3 - ", getString(R.string.therewasproblem), false);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            showMessage("#4 - "+e.getMessage(), getString(R.string.therewasproblem), false);
        }
    }


    /**
     * Only files whose absolute path contains "pingrann_tmp" get an age. All others keep diff 0
     * and are never deleted. A match last changed 90 minutes ago gives diff 5,400,000 ms, which
     * exceeds 3,600,000, so it is deleted.
     */
    public final void deleteOldFiles(String subdirectory) {
        // Delete temporary files older than one hour from the given Downloads subfolder
        final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), subdirectory);
        try {
            File[] files = folder.listFiles();
            // listFiles returns null when the folder is missing or unreadable. The loop is then
            // skipped.
            if (files != null) {
                for (File file : files) {
                    long diff = 0;
                    if (file.getAbsolutePath().contains("pingrann_tmp")) {
                        diff = new Date().getTime() - file.lastModified();
                    }
                    if (diff > DateUtils.HOUR_IN_MILLIS) {
                        // The boolean result is ignored, so a file that cannot be deleted stays
                        // silently.
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showMessage(final String techMessage,final String message, final boolean finish) {
        // Posting to the UI thread lets the download task call this from its background thread.
        runOnUiThread(new MessageRunnable(this, message, techMessage));
    }

    public void logPinterestShare(boolean isVideo, String media_url) {
        // Logs an analytics event when media is taken from Pinterest
        Bundle bundle = new Bundle();
        bundle.putString("url", media_url);
        // The event name depends on isVideo, and the page URL travels under the "url" key.
        String eventName = (isVideo == true) ? "share_video_from_pinterest" : "share_image_from_pinterest";
        analytics.logEvent(eventName, bundle);
    }

    public void logInstagramShare(boolean isVideo, String media_url) {
        // Logs an analytics event when media is shared to Instagram
        Bundle bundle = new Bundle();
        bundle.putString("url", media_url);
        // Same pattern as logPinterestShare, with the shared stream URI in place of the page URL.
        String eventName = (isVideo == true) ? "share_video_to_instagram" : "share_image_to_instagram";
        analytics.logEvent(eventName, bundle);
    }

    public final void createTempFiles(boolean isVideo) {
        // Videos go to Downloads/pingrann_tmp, which matches the "pingrann_tmp" filter in
        // deleteOldFiles. Images go to Pictures/pingrann.
        String filePublicDirectory = Environment.DIRECTORY_PICTURES;
        if (isVideo) {
            filePublicDirectory = Environment.DIRECTORY_DOWNLOADS;
        }
        String folderName = (isVideo == true) ? "pingrann_tmp" : "pingrann";

        // Create the folder for the media files
        final File file = new File(Environment.getExternalStoragePublicDirectory(filePublicDirectory), folderName);
        // The result is ignored. mkdirs does nothing when the folder already exists.
        file.mkdirs();

        // Create a .nomedia file in the folder.
        try {
            File nomedia = new File(file.getPath(), ".nomedia");
            // An empty .nomedia file tells Android media scanners to skip the folder.
            // createNewFile simply returns false when it already exists.
            nomedia.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create the full pathnames for the image and the video
        tempImageName = "pingrann_" + System.currentTimeMillis() + ".jpg";
        tempVideoFileName = "pingrann_" + System.currentTimeMillis() + ".mp4";
        tempImageFullPathName = file.toString() + File.separator + tempImageName;
        tempVideoFullPathName = file.toString() + File.separator + tempVideoFileName;
        // Only File objects are built here. Nothing exists on disk until the download opens a
        // FileOutputStream on one of them.
        tempImageFile = new File(tempImageFullPathName);
        tempVideoFile = new File(tempVideoFullPathName);
    }

    public final void prepareShare() {
        // The download writes into tempImageFile or tempVideoFile.
        createTempFiles(isVideo);
        // Shows the share and save buttons and hides the message text, the checkbox and the OK
        // button.
        buttonContainer.setVisibility(View.VISIBLE);
        dialogText.setVisibility(View.GONE);
        dontShowCheckBox.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 55 it starts the prepared share intent, logs the shared stream URI and
        // closes the activity. Other codes only reach super.
        if (requestCode == 55) {
            startActivity(shareIntent);
            Uri uri = shareIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            String url = uri.toString();
            logInstagramShare(this.isVideo, url);
            finish();
        }
    }

    // This class fetches the media and saves it on the device. It determines whether the media is a
    // picture or video and then, unless finishAfter is set, launches Instagram via the
    // launchInstagramShare() method.
    public static class MediaDownloadTask extends AsyncTask {
        /**
         * The static task keeps a strong reference to the activity for its whole run.
         */
        @SuppressLint("StaticFieldLeak")
        public ShareActivity activity;
        /**
         * True means register the file in the media store and finish after one second. False means
         * launch Instagram after the download.
         */
        public boolean finishAfter;

        public MediaDownloadTask(ShareActivity activity, boolean finishAfter) {
            this.activity = activity;
            this.finishAfter = finishAfter;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // params must be a String[] whose first item is the page URL. Any other shape fails
            // the cast and ends in the outer catch with "#5".
            String urlWithPicture;
            String titleSelector = "meta[property=og:title]";
            String descriptionSelector = "meta[property=og:description]";
            String imageURL;
            String videoURL;
            try {
                urlWithPicture = ((String[]) params)[0];
                // The user agent string comes from remote config. get() throws on network errors,
                // a non-OK status or the 30-second timeout, and all of these lead to the "#5"
                // path.
                Element document = Jsoup.connect(urlWithPicture).userAgent(FirebaseRemoteConfig.getInstance().getString("user_agent")).referrer("http://www.google.com").timeout(30000).get();

                // Get the URL for the image but save it in a variable.
                // First try to select the img tag having the property attribute "twitter:image:src"
                // If that first tag does not exist then let's look for the img that contains og:image.
                Elements metaElements = document.select("meta[property=twitter:image:src]");
                // og:image is tried only when the twitter:image:src selection is empty. If neither
                // is found, imageURL stays "" and the URL built from it later throws inside the
                // download's catch.
                if (metaElements.isEmpty()) {
                    metaElements = document.select("meta[property=og:image]");
                }
                imageURL = "";
                if (metaElements != null) {
                    // Elements.attr returns the attribute from the first matched element that has
                    // it, or "" when none does.
                    imageURL = metaElements.attr("content");
                }

                // Get video URL, if it exists

                // Get the element with a script tag whose id attribute ends with the string "initial-state"
                videoURL = "";
                // With no initial-state script, the JSON block is skipped, no caption is filled,
                // isVideo keeps its value and the image is downloaded.
                Node scriptTag = document.select("script[id$=initial-state]").first();
                if (scriptTag != null) {
                    // Extract the JSON string from the script element using the configured selector.

                    String jsonDataString = FirebaseRemoteConfig.getInstance().getString("json_css_selector");
                    // Reads the script's first child node. The attribute name comes from remote
                    // config.
                    String jsonString = scriptTag.childNode(0).attr(jsonDataString);

                    // Parse the JSON string
                    Object jObject = Configuration.defaultConfiguration().jsonProvider().parse(jsonString);

                    String pinId;
                    Elements metaPinterestUrl = document.select("meta[property=og:url]");
                    if (!metaPinterestUrl.isEmpty()) {
                        String pinterestUrl = metaPinterestUrl.attr("content");
                        // The pin id is the text between "pin/" and the last "/", or the end when
                        // no slash follows the id. For example, ".../pin/12345/" and ".../pin/12345"
                        // both give "12345".
                        int pinIdStart = pinterestUrl.indexOf("pin/") + "pin/".length();
                        int pinIdEnd = pinterestUrl.lastIndexOf("/");
                        // When og:url lacks "pin/", indexOf gives -1 and the start becomes 3. The
                        // id is then cut from the fourth character.
                        pinId = pinterestUrl.substring(pinIdStart, pinIdEnd < pinIdStart ? pinterestUrl.length() : pinIdEnd);
                    } else {
                        // Otherwise the pin id is the first key of the "pins" object.
                        HashMap<String, Object> pinsMap = JsonPath.read(jObject, "$.pins");
                        // An empty pins object makes next() throw. That leaves the JSON block and
                        // goes to the "#5" path.
                        pinId = pinsMap.keySet().iterator().next();
                    }

                    // Now that the pinId is known, construct the JSON paths to the video and caption
                    // elements and read their values.
                    try {
                        // String.format puts pinId into the configured path template. Because
                        // extractJsonValue turns any miss into null, isVideo is set only when a
                        // string was found.
                        videoURL = extractJsonValue(jObject, String.format(FirebaseRemoteConfig.getInstance().getString("video_url_json_path"), pinId));

                        if (videoURL != null) {
                            activity.isVideo = true;
                        }

                        // The config value is a comma-separated list of templates tried in order.
                        // The first that yields a string wins, and later ones are not read.
                        String[] caption1Paths = FirebaseRemoteConfig.getInstance().getString("caption1_paths").split(",");
                        for (String caption1Path : caption1Paths) {
                            String caption1 = extractJsonValue(jObject, String.format(caption1Path, pinId));
                            if (caption1 != null) {
                                activity.captionBody = caption1;
                                break;
                            }
                        }

                        // Prefix and suffix come from config whether or not a body was found, and
                        // they frame captionBody in the stored description.
                        activity.captionPrefix = FirebaseRemoteConfig.getInstance().getString("caption1_before");
                        activity.captionSuffix = FirebaseRemoteConfig.getInstance().getString("caption1_after");

                        String[] caption2Paths = FirebaseRemoteConfig.getInstance().getString("caption2_paths").split(",");
                        for (String caption2Path : caption2Paths) {
                            String caption2 = extractJsonValue(jObject, String.format(caption2Path, pinId));
                            if (caption2 != null) {
                                activity.captionLine = "\r\n" + caption2;
                                break;
                            }
                        }


                        // The page title from the meta tags is used only when no JSON path
                        // produced a caption line. twitter:title is selected only when the
                        // og:title selection is empty.
                        if (activity.captionLine.equals("")) {
                            Elements titleElements = document.select(document.select(titleSelector).isEmpty() ? "meta[property=twitter:title]" : titleSelector);
                            if (titleElements != null) {
                                activity.captionLine = "\r\n" + titleElements.attr("content");
                            }
                        }

                        String[] caption3Paths = FirebaseRemoteConfig.getInstance().getString("caption3_paths").split(",");
                        for (String caption3Path : caption3Paths) {
                            String caption3 = extractJsonValue(jObject, String.format(caption3Path, pinId));
                            if (caption3 != null) {
                                activity.descriptionLine = "\r\n" + caption3;
                                break;
                            }
                        }

                        if (activity.descriptionLine.equals("")) {
                            Elements descriptionElements = document.select(document.select(descriptionSelector).isEmpty() ? "meta[property=twitter:description]" : descriptionSelector);
                            if (descriptionElements != null) {
                                activity.descriptionLine = "\r\n" + descriptionElements.attr("content");
                            }
                        }
                        activity.footerLine = FirebaseRemoteConfig.getInstance().getString("caption3_after");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Log analytics event
                activity.logPinterestShare(activity.isVideo, urlWithPicture);
                {
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        URL url;
                        if (activity.isVideo) {
                            // An empty URL string throws MalformedURLException, so pages with
                            // neither image tag nor video end with "#5".
                            url = new URL(videoURL);
                        } else {
                            url = new URL(imageURL);
                        }
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        // getContentLength is -1 when the server sends no length. That value goes
                        // unchanged to the progress runnable.
                        int lengthOfFile = connection.getContentLength();
                        // openStream opens a second connection. The first one is used only to
                        // learn the length.
                        inputStream = new BufferedInputStream(url.openStream(), 8192);
                        if (activity.isVideo) {
                            fileOutputStream = new FileOutputStream(tempVideoFile);
                        } else {
                            fileOutputStream = new FileOutputStream(tempImageFile);
                        }
                        // Reads 1 KB at a time and posts progress after each read, so a 1 MB file
                        // posts about 1024 updates to the UI thread.
                        byte[] data = new byte[1024];
                        long total = 0;
                        int bytesCount;
                        while ((bytesCount = inputStream.read(data)) != -1) {
                            total += bytesCount;
                            activity.runOnUiThread(new DownloadProgressRunnable(this, total, lengthOfFile));
                            fileOutputStream.write(data, 0, bytesCount);
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        inputStream.close();
                        // The media store record is written only when finishAfter is set, using
                        // the file matching isVideo.
                        if (finishAfter) { insertMediaRecord(activity.isVideo, activity.isVideo? tempVideoFile : tempImageFile, activity.captionPrefix + activity.captionBody + activity.captionSuffix); };

                    } catch (Exception e) {
                        // Download errors close the streams and end like the other failures: "#5"
                        // and the "error" result.
                        if (fileOutputStream != null) fileOutputStream.close();
                        if (inputStream != null) inputStream.close();
                        throw e;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.showMessage("#5 - "+e.getMessage(), activity.getString(R.string.porblemfindingphoto),true);
                // Returning "error" stops onPostExecute from launching Instagram or scheduling
                // finish.
                return "error";
            }
            return "";
        }

        @Override
        public void onPostExecute(Object result) {
            String resultString = (String) result;
            super.onPostExecute(resultString);
            try {
                // Any result other than "error" counts as success. That result decides between a
                // delayed finish and the Instagram launch.
                if (resultString.compareTo("error") != 0) {
                    try {
                        if (finishAfter) {
                            // onPostExecute runs on the UI thread, so this Handler posts to the
                            // main looper one second later.
                            new Handler().postDelayed(new DelayedFinishRunnable(this), 1000L);
                        } else {
                            activity.launchInstagramShare();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.showMessage("#6 - " + e.getMessage(), activity.getString(R.string.therewasproblem), true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.showMessage("#7 - " + e.getMessage(), activity.getString(R.string.therewasproblem), true);
            }
        }

        /**
         * Returns null when the path is missing or malformed. It also returns null when the value
         * is not a String, since that cast happens inside the try.
         */
        public String extractJsonValue(Object jObject, String path) {
            String result;
            try {
                result = JsonPath.read(jObject, path);

            } catch (Exception e) {
                // No value matching that path.
                result = null;
            }
            return result;
        }

        /**
         * Both branches write the title, description, capture time, bucket and absolute path. The
         * returned URI is ignored.
         */
        public void insertMediaRecord(boolean isVideo, File filepath, String description) {

            // Register the downloaded file in the device's media store.

            if (isVideo) {
                // Create media record in device
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.TITLE, filepath.getName());
                values.put(MediaStore.Video.Media.DESCRIPTION, description);
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                // BUCKET_ID is the hash of the lowercased folder path. BUCKET_DISPLAY_NAME is the
                // lowercased folder name.
                values.put(MediaStore.Video.Media.BUCKET_ID, filepath.getParent().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, filepath.getParentFile().getName().toLowerCase(Locale.US));
                values.put(MediaStore.Video.Media.DATA, filepath.getAbsolutePath());
                activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                // Create media record in device
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, filepath.getName());
                values.put(MediaStore.Images.Media.DESCRIPTION, description);
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.BUCKET_ID, filepath.getParent().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, filepath.getParentFile().getName().toLowerCase(Locale.US));
                // "_data" is the literal name of the MediaStore DATA column used in the video
                // branch.
                values.put("_data", filepath.getAbsolutePath());
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_menu, menu);
        // Returning true makes the inflated help menu visible.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The help item opens the help address in a viewing app. Any other item goes to super.
        if (id == R.id.action_help) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = getString(R.string.helpURL);
            Uri data = Uri.parse(url);
            intent.setData(data);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
