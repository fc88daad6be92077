/*
 * Takes a video link handed over by an intent, proposes a time-stamped .mp4 name inside a download
 * folder read from preferences, and downloads the video when the start button is pressed. onCreate
 * reads the link into dataS and data2, counts openings in SharedPreferences and resolves the
 * folder and name through gestisciFolder. The button leads to confermaAlert or showDisclaimer, and
 * both end in startDownload. startDownload picks the system DownloadManager (falling back to
 * DownloadFileAsync), or GetDataDownload for segmented streams, then fires SaveDownload and
 * finishes the activity. The tasks keep reading folderString, nomeFile and notificationN and
 * posting through notificationManager after finish() is called.
 */
package com.norrano.vid.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.norrano.vid.R;
import com.norrano.vid.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class VideoDownloaderBrowserActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Set by configureNotificationBar during onCreate; every task posts its notifications through
     * this instance, so it must exist before any download starts.
     */
    private NotificationManager notificationManager;
    /**
     * Progress notification built on a RemoteViews layout; only DownloadFileAsync updates and
     * posts it.
     */
    private Notification notification;
    /**
     * Id of the current download's notification, drawn by each task as a random multiple of 10
     * from 0 to 9990; GetDataDownload also builds its channel id from it.
     */
    private int notificationN;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    /**
     * dataS is the link to download, fileExtension the extension taken from it, and folderString
     * the destination directory from preferences.
     */
    private String dataS, fileExtension, folderString;
    private String newoutput = "";
    /**
     * Name of the output file inside folderString; gestisciNomeFile replaces it with a timestamp
     * name.
     */
    private String nomeFile = "";
    private Uri data = null;
    /**
     * Second link sent to SaveDownload: the "URL" extra, or the data URI when the intent has no
     * extras.
     */
    private String data2 = null;
    /**
     * Openings counted in preference "numDownload" since its last reset; showDisclaimer shows an
     * interstitial below 5 and a rewarded ad from 5 up.
     */
    private Integer numeroDownload = 0;
    /**
     * pesoVideo is the size in whole MiB; progresso is the last percentage shown, and
     * startDownload resets it to 0.
     */
    private int pesoVideo, nFiles, progresso;
    private Button startBtn;
    private TextView textSaveFolder, terms;
    private EditText editFileName;
    private InterstitialAd mInterstitialAd;
    private AdView adView;
    Long downloadID;

    //check permessi gestione file
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 (the storage request made in onCreate) is handled; a denial shows a
        // toast but closes nothing and blocks no later download attempt.
        switch (permsRequestCode) {
            case 1:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading preferences and calling gestisciFolder again picks up a folder changed
        // elsewhere, and also draws a new timestamp name that is not copied into editFileName.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        gestisciFolder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_download);
        // The request is asynchronous: onCreate keeps running, and the answer arrives later in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();

        adView = this.findViewById(R.id.adViewDownload);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // This activity listens for rewarded-ad events, and loading starts now so an ad may be
        // ready when the countdown in showDisclaimer ends.
        this.mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        this.mRewardedVideoAd.setRewardedVideoAdListener(this);

        loadRewardedVideoAd();

        Intent intent = getIntent();
        this.data = intent.getData();

        Bundle extras1 = getIntent().getExtras();

        // Without extras the link comes from the data URI, which must then be non-null or toString
        // throws; with extras, a missing "URL" key leaves data2 null.
        if (extras1 == null) {
            data2 = data.toString();
        } else {
            data2 = extras1.getString("URL");
        }
        textSaveFolder = this.findViewById(R.id.textSaveFolder);
        editFileName = this.findViewById(R.id.editFileName);
        startBtn = this.findViewById(R.id.startBtn);

        // The data URI wins; otherwise the link is taken from shared text, which is null when
        // absent.
        if (data != null) {
            dataS = data.toString();
        } else {
            try {
                dataS = intent.getStringExtra(Intent.EXTRA_TEXT);
            } catch (NullPointerException e) {
                Log.w("Error", "nullPointerException");
                alertboxGeneric("Error!", getString(R.string.noVideoLink), true);
                dataS = null;
            }
        }

        try {
            // An empty or single-space link opens a dialog that finishes the activity when closed,
            // while onCreate goes on; a null link throws here and the process is terminated.
            if (dataS.equals("") || dataS.equals(" ")) {
                alertboxGeneric("Error!", getString(R.string.noVideoLink), true);
            }
        } catch (NullPointerException e) {
            System.exit(0);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // Must come before controllaVisita and gestisciFolder, which both read these preferences.
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Besides counting, this creates the editor field that showDisclaimer later passes to the
        // disclaimer dialog.
        controllaVisita();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        configureNotificationBar();
        gestisciFolder();

        textSaveFolder.setText(folderString);
        editFileName.setText(nomeFile);
        startBtn.setEnabled(true);
        editFileName.setEnabled(true);
        startBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The field and the box differ whenever the name was edited, or when onResume drew
                // a newer timestamp; gestisciNomeFile then always ends by setting a fresh
                // timestamp name, so nomeFile becomes that new name rather than the typed text.
                if (!nomeFile.equals(editFileName.getText().toString())) {

                    nomeFile = editFileName.getText().toString();
                    gestisciNomeFile();
                }

                // An existing file asks for confirmation before overwriting; otherwise the
                // disclaimer or countdown path runs.
                File f = new File(folderString + "/" + nomeFile);
                Log.i("CheckFile", folderString + "/" + nomeFile);
                if (f.exists())
                    confermaAlert();
                else
                    showDisclaimer();
            }
        });
    }

    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Loaded again after each close, so the next show in showDisclaimer can find a ready ad.
     */
    private void loadRewardedVideoAd() {
        this.mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem reward) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Yes disables the button and calls startDownload directly, so the disclaimer and countdown in
     * showDisclaimer are skipped on this path; No only closes the dialog.
     */
    protected void confermaAlert() {
        final AlertDialog confAlert = new AlertDialog.Builder(this).create();
        confAlert.setTitle(getString(R.string.exist));
        confAlert.setMessage(getString(R.string.sure));

        confAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startBtn.setEnabled(false);
                confAlert.cancel();
                startDownload();
            }
        });
        confAlert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                confAlert.cancel();
            }
        });
        confAlert.setIcon(R.mipmap.ic_launcher);
        confAlert.show();
    }

    protected void showDisclaimer() {
        // The preference defaults to true, so the disclaimer dialog appears until the user ticks
        // its reminder box.
        if (settings.getBoolean("disclaimerDownload", true)) {
            alertboxDisclaimerDownload(this, editor);
        } else {
            // Ticks arrive every 995 ms over 3000 ms; the label shows whole seconds left, about 3,
            // then 2, then 1.
            new CountDownTimer(3000, 995) {
                public void onTick(long millisUntilFinished) {
                    startBtn.setText("Download will start in: " + millisUntilFinished / 1000);

                }

                public void onFinish() {
                    // Example: a stored count of 4 becomes 5 in controllaVisita, so this opening
                    // takes the rewarded branch, and showing that ad resets the stored count to 0.
                    // Neither branch waits for the ad to close: startDownload runs right after
                    // show, and when no ad is loaded it runs alone.
                    if (numeroDownload < 5) {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    } else {
                        if (mRewardedVideoAd.isLoaded()) {
                            mRewardedVideoAd.show();
                            editor.putInt("numDownload", 0);
                            editor.commit();
                        }
                    }
                    startDownload();

                }
            }.start();
        }
    }

    /**
     * Not cancelable, so only the two buttons close it. OK starts the download with no countdown
     * or ad, and when the box is ticked it stores false so later clicks take the countdown path;
     * Ko only dismisses.
     */
    private void alertboxDisclaimerDownload(Context mContext, final SharedPreferences.Editor mEditor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_disclaimer);
        dialog.setCancelable(false);

        final CheckBox checkRemind = dialog.findViewById(R.id.checkRemind);

        Button OK = dialog.findViewById(R.id.Button01);
        Button Ko = dialog.findViewById(R.id.Button02);

        OK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkRemind.isChecked()) {
                    mEditor.putBoolean("disclaimerDownload", false);
                    mEditor.commit();
                }
                startDownload();

                dialog.dismiss();
            }
        });

        Ko.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the legacy notification without posting it: a layout with the launcher icon, a fixed
     * text and a progress bar at 10 of 100, opening MainActivity when tapped and cancelled by the
     * tap. The first post happens in DownloadFileAsync.onProgressUpdate.
     */
    private void configureNotificationBar() {
        int icon = R.mipmap.ic_launcher;
        CharSequence tickerText = getString(R.string.notificationTitle);
        long when = System.currentTimeMillis();

        CharSequence contentTitle = "simulation in progress";
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification = new Notification(icon, tickerText, when);

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = new RemoteViews(getPackageName(), R.layout.download_progress);
        notification.contentIntent = contentIntent;
        notification.contentView.setImageViewResource(R.id.status_icon, R.mipmap.ic_launcher);
        notification.contentView.setTextViewText(R.id.status_text, contentTitle);
        notification.contentView.setProgressBar(R.id.status_progress, 100, 10, false);

        String ns = Context.NOTIFICATION_SERVICE;
        notificationManager = (NotificationManager) getSystemService(ns);
    }

    private void gestisciFolder() {
        // Default is a VidDownload directory at the root of external storage.
        folderString = settings.getString("downloadFolder", Environment.getExternalStorageDirectory().getAbsolutePath() + "/VidDownload");

        nFiles = 0;
        // listFiles returns null when the path is missing or not a directory, and reading length
        // then throws; the three tries use a trailing slash, no slash, and finally "//" collapsed
        // to "/", and if all fail the count is 0. nFiles is only logged.
        try {
            File listFolder = new File(folderString + "/");
            File[] files = listFolder.listFiles();
            nFiles = files.length;
        } catch (NullPointerException e1) {
            try {
                File listFolder = new File(folderString);
                File[] files = listFolder.listFiles();
                nFiles = files.length;
            } catch (NullPointerException e2) {
                try {
                    folderString = folderString.replace("//", "/");
                    File listFolder = new File(folderString + "/");
                    File[] files = listFolder.listFiles();
                    nFiles = files.length;
                } catch (NullPointerException e3) {
                    nFiles = 0;
                }

            }
        }
        Log.i("nFiles", nFiles + "");

        try {
            // Takes the last path segment including its slash, e.g. a link ending in "/a/v.mp4"
            // gives "/v.mp4"; with no slash, lastIndexOf returns -1 and substring throws, which
            // shows the error dialog.
            nomeFile = dataS.substring(dataS.lastIndexOf("/"), dataS.length());
        } catch (StringIndexOutOfBoundsException e) {
            alertboxGeneric("Error!", getString(R.string.noVideoLink), true);
        }
        fileExtension = Utils.getFileExtension(dataS);
        // Needs fileExtension non-null, because gestisciNomeFile calls contains on it first.
        gestisciNomeFile();
    }

    private void gestisciNomeFile() {
        // The appended extension is overwritten a few lines below, since the name is always
        // replaced by a timestamp.
        if (!nomeFile.contains(fileExtension)) {
            nomeFile = nomeFile + fileExtension;
            Log.i("notContainsExt", nomeFile);
        }
        Log.e("gestisciNomeFile", "nomeFile " + fileExtension);
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);
        // Eight date digits, a dot, then six time digits; fileExtension is forced to ".mp4", so
        // later checks look for that.
        String date = new SimpleDateFormat("yyyyMMdd.HHmmss").format(currentTime);
        fileExtension = ".mp4";
        nomeFile = date + fileExtension;

        nomeFile = Utils.normalizzaStringaPerDownload(nomeFile);

    }

    private void controllaVisita() {
        int apertureVisited;

        // This first editor stays in the field and serves the disclaimer dialogs; the local editor
        // declared below hides it within this method.
        editor = settings.edit();

        if (settings.getBoolean("disclaimerFull", true)) {
            Utils.alertboxDisclaimerFull(this, editor);
        }

        // Both counters are incremented and committed synchronously on every opening;
        // numeroDownload keeps the new value for showDisclaimer.
        apertureVisited = settings.getInt("numApertureDownloaderBrowser", 0);
        apertureVisited++;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("numApertureDownloaderBrowser", apertureVisited);
        numeroDownload = settings.getInt("numDownload", 0);
        numeroDownload++;
        editor.putInt("numDownload", numeroDownload);

        editor.commit();

    }

    private void startDownload() {
        // && binds tighter than ||, so this reads A || (B && C && D && E): the DownloadManager
        // path runs when the link contains a first host name, or when it matches none of four
        // segmented patterns: p0 or p1 with .ts; seg-1- with .ts; frag(1) with video; a second
        // host name with .mp4 and no seg-. E.g. ".../p0.ts" goes to GetDataDownload, while a plain
        // ".../clip.mp4" goes to DownloadManager.
        if (this.dataS.contains("tsyndicate.com") || (!(this.dataS.contains("p0") || this.dataS.contains("p1")) || !this.dataS.contains(".ts")) && !(this.dataS.contains("seg-1-") && this.dataS.contains(".ts")) && !(this.dataS.contains("frag(1)") && this.dataS.contains("video")) && !(this.dataS.contains("cdn13.com") && this.dataS.contains(".mp4") && !this.dataS.contains("seg-"))) {
            DownloadManager mgr = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
            // DownloadFileAsync only shows percentages above this value, so it must restart from
            // 0.
            progresso = 0;
            startBtn.setEnabled(false);

            Uri downloadUri = Uri.parse(dataS);

            try {
                newoutput = folderString + "/" + nomeFile;
                Log.i("Output", newoutput);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);

                // The destination is a file URI under folderString; the system shows its
                // notification only on completion and keeps the entry out of the Downloads UI.
                request.setDestinationUri(Uri.parse("file://" + newoutput));
                request.setMimeType(Utils.getMimeType("file://" + newoutput));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setVisibleInDownloadsUi(false);
                mgr.enqueue(request);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("getExternalPath", Environment.getExternalStorageDirectory().getAbsolutePath());
                DownloadFileAsync downloadVideo = new DownloadFileAsync();
                downloadVideo.execute(dataS);
            }

        } else {
            // segmented stream: downloaded piece by piece
            GetDataDownload requestWS = new GetDataDownload();
            requestWS.execute(dataS);
        }

        // Sends both links as query values to a statistics service; the answer is ignored.
        SaveDownload requestWS = new SaveDownload();
        requestWS.execute("http://stats.example/system/savedownload.php?url=" + dataS + "&url2=" + data2);
        // The activity closes right away while the started tasks keep running and still read its
        // fields.
        finish();
        Toast.makeText(this, "Download started", Toast.LENGTH_LONG).show();
    }

    /**
     * Copies one URL into folderString/nomeFile in 1 KiB chunks on a background thread, updating
     * the RemoteViews notification; doInBackground returns null on success or the exception text
     * on failure.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            notificationN = (new Random()).nextInt(1000) * 10;

        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            InputStream input = null;
            OutputStream output = null;

            try {
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // Size comes from this connection, while the bytes come from a second one opened
                // by openStream. An unknown length is -1, which gives 0 MiB and suppresses
                // progress; 52,428,800 bytes gives 50.
                int lenghtOfFile = conexion.getContentLength();
                pesoVideo = lenghtOfFile / 1048576;
                Log.d("ANDRO_ASYNC", "Lenght of file: " + pesoVideo);
                newoutput = folderString + "/" + nomeFile;
                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(newoutput);
                byte data[] = new byte[1024];

                long total = 0;

                // Progress uses long arithmetic so total*100 cannot overflow: 5,242,880 of
                // 52,428,800 bytes gives 10.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    output.write(data, 0, count);
                }

                output.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                // Runs on success and failure alike; errors while closing are ignored.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                }
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread; only a rise above the last shown value reposts, and each post
            // replaces the earlier one under the same id.
            if (Integer.parseInt(progress[0]) > (progresso)) {
                Log.d("ANDRO_ASYNC", progress[0]);
                progresso = Integer.parseInt(progress[0]);


                notification.contentView.setTextViewText(R.id.status_text, getText(R.string.downloading) + " " + nomeFile + ".mp4 - " + pesoVideo + " Mb - " + progress[0] + " %");
                notification.contentView.setProgressBar(R.id.status_progress, 100, progresso, false);
                notificationManager.notify(notificationN, notification);

            }
        }

        @Override
        protected void onPostExecute(String error) {
            Log.e("POST EXECUTED", "DOWNLOAD FINISHED");

            try {
                Toast.makeText(VideoDownloaderBrowserActivity.this, error == null ? getText(R.string.downloadOk) + " " + newoutput : getText(R.string.downloadProblem), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(VideoDownloaderBrowserActivity.this, getText(R.string.downloadProblem), Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * The dialog cannot be dismissed by tapping outside; its single button finishes the activity
     * only when exit is true. show does not block, so the caller keeps running.
     */
    protected void alertboxGeneric(String title, String mymessage, final boolean exit) {
        new AlertDialog.Builder(this).setMessage(mymessage).setTitle(title).setCancelable(false).setNeutralButton(getString(R.string.alertClose), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (exit) finish();
            }
        }).show();
    }

    /**
     * Closing an interstitial calls goToNextLevel, which swaps in a new instance and loads it, so
     * the next show in showDisclaimer uses a freshly loaded ad.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_global_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("INTERSTITIAL OK", "INTERSTITIAL OK ");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("INTERSTITIAL FAIL", "INTERSTITIAL FAIL " + errorCode);
            }

            @Override
            public void onAdClosed() {
                goToNextLevel();
            }
        });
        return interstitialAd;
    }

    /**
     * When no ad is ready, a new one is created and loaded instead.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            Log.e("Interstitial SHOW", "Interstitial SHOW");
            mInterstitialAd.show();
        } else {
            goToNextLevel();
            Log.e("Interstitial NULL", "Interstitial null");
        }
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void goToNextLevel() {
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Joins the numbered segments of a stream into one file: doInBackground works out how to
     * rebuild each segment URL from the first, then fetches segment after segment and appends
     * every body to a single output file.
     */
    class GetDataDownload extends AsyncTask<String, String, String> {

        private String fileName;
        private String OutputFile;

        @Override
        protected void onPreExecute() {
            Toast.makeText(VideoDownloaderBrowserActivity.this, R.string.queue, Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... url) {
            String mode = null;
            String[] part = {};
            int segmentNumber = 0;
            OutputStream myOutput = null;

            // Captured once so the whole task writes to, and later scans, the same name.
            fileName = nomeFile;
            try {
                // Split removes trailing empty strings: "h/x/p0.ts" gives ["h/x/"] of length 1,
                // while "h/x/p0.ts?t=1" gives ["h/x/", "?t=1"]; the loop checks that length before
                // using part[1].
                if (url[0].contains("p0.ts")) {
                    mode = "p";
                    part = url[0].split("p0.ts");
                    segmentNumber = 0;
                    Log.e("URL AURL 1", url[0]);
                    for (int i = 0; i < part.length; i++)
                        Log.e("URL" + i, part[i]);
                } else if (url[0].contains("p1.ts")) {
                    mode = "p";
                    part = url[0].split("p1.ts");
                    segmentNumber = 1;
                    Log.e("URL AURL 2", url[0]);
                    for (int i = 0; i < part.length; i++)
                        Log.e("URL" + i, part[i]);
                } else if (url[0].contains("seg-1") && url[0].contains(".ts")) {
                    // esempio .../seg-1-v1-a1.ts
                    mode = "seg";
                    // Example: ".../seg-1-v1-a1.ts" splits into ".../" and "-v1-a1.ts", and
                    // numbers from 1 rebuild seg-1-v1-a1.ts, seg-2-v1-a1.ts and so on.
                    part = url[0].split("seg-1");
                    segmentNumber = 1;
                    Log.e("URL AURL 3", url[0]);
                    for (int i = 0; i < part.length; i++)
                        Log.e("URL" + i, part[i]);
                } else if (url[0].contains("frag(1)")) {
                    mode = "frag";
                    // split takes a regular expression, so the parentheses are escaped to match
                    // literally.
                    part = url[0].split("frag\\(1\\)");
                    segmentNumber = 1;
                    Log.e("URL AURL 4", url[0]);
                    for (int i = 0; i < part.length; i++)
                        Log.e("URL" + i, part[i]);
                } else {
                    // A plain mp4 keeps the whole link as its only part and is fetched once.
                    if (url[0].contains(".mp4")) {
                        mode = "mp4";
                        Log.e("URL AURL 4", url[0]);
                        part = new String[1];
                        part[0] = url[0];
                        segmentNumber = 0;
                        Log.e("URL", part[0]);
                    }
                }
                ///DOWNLOAD

                File folder = new File(folderString);

                // Creates the folder if missing; a false result for an existing folder is ignored.
                folder.mkdirs();
                OutputFile = fileName;

                File outputFile = new File(folder, OutputFile);

                // Opening the file truncates any earlier one before the first segment is fetched,
                // so a failure leaves a partial or empty file.
                myOutput = new FileOutputStream(outputFile);

                //notification
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(VideoDownloaderBrowserActivity.this)
                                .setSmallIcon(R.drawable.icon)
                                .setContentTitle("Download")
                                .setContentText(OutputFile)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                .setAutoCancel(true);

                // Overwrites the shared notificationN field; onProgressUpdate and onPostExecute
                // read it back.
                notificationN = new Random().nextInt(1000) * 10;


                //from O ---> NOTIFICATION CHANNEL
                String NOTIFICATION_CHANNEL_ID = "my_channel_" + notificationN;

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Download", NotificationManager.IMPORTANCE_HIGH);

                    mNotificationManager.createNotificationChannel(notificationChannel);
                }

                // Posted through the field set in configureNotificationBar, not through the local
                // manager above.
                notificationManager.notify(notificationN, mBuilder.build());

                URL url1;
                URLConnection conn;
                String urlString = null;
                int lenghtOfFile;
                InputStream inputStream1;
                byte buffer[] = new byte[1024];
                // segments are fetched one after another until a request fails
                while (true) {
                    // mode is only ever assigned string literals, which are interned, so these ==
                    // comparisons hold; assigning it a built string would make every branch fail.
                    if (mode == "p") {
                        if (part.length > 1)
                            urlString = part[0] + "p" + segmentNumber + ".ts" + part[1];
                        else
                            urlString = part[0] + "p" + segmentNumber + ".ts";
                    } else if (mode == "seg") {
                        urlString = part[0] + "seg-" + segmentNumber + part[1];
                    } else if (mode == "frag") {
                        urlString = part[0] + "frag(" + segmentNumber + ")" + part[1];
                    } else if (mode == "mp4") {
                        urlString = part[0];
                    }
                    Log.e("INIZIO DOWNLOAD 2", urlString);
                    url1 = new URL(urlString);

                    conn = url1.openConnection();
                    conn.connect();

                    // this will be useful so that you can show a tipical 0-100% progress bar
                    lenghtOfFile = conn.getContentLength();
                    Log.e("LENGHT FILE", String.valueOf(lenghtOfFile));

                    // download the file
                    inputStream1 = new BufferedInputStream(url1.openStream());


                    // Counters restart for each segment, so a percentage covers only the current
                    // request.
                    long total = 0;

                    Integer notificaPrecedente = 0;

                    int count;
                    while ((count = inputStream1.read(buffer)) != -1) {
                        total += count;

                        myOutput.write(buffer, 0, count);
                        // Only mp4 mode shows percentages, and only when the value rises; with an
                        // unknown length of -1 the quotient is negative, so nothing is published.
                        if (mode == "mp4") {
                            if (notificaPrecedente < (int) ((total * 100) / lenghtOfFile)) {
                                notificaPrecedente = (int) ((total * 100) / lenghtOfFile);
                                publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                            }
                        }
                    }
                    inputStream1.close();
                    // Segmented modes report the number of the segment just finished, e.g. "0"
                    // after p0.ts in p mode.
                    if (mode != "mp4")
                        publishProgress("" + segmentNumber);

                    ++segmentNumber;

                    // mp4 mode leaves after one pass; segmented modes leave only by exception.
                    if (mode == "mp4") break;
                }


                // flushing output
                myOutput.flush();

            } catch (Exception e) {
                Log.e("ERROR DOWNLOAD", e.toString());
                // segmented streams end here when the next segment is missing; an mp4 has failed
                if (mode == "mp4") return e.toString();
            } finally {
                try {
                    if (myOutput != null) myOutput.close();
                } catch (IOException e) {
                }
            }

            // Null means success, which covers segmented streams ending on their first missing
            // segment.
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            Log.e("PROGRESS UPDATE", progress[0]);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(VideoDownloaderBrowserActivity.this)
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle(getString(R.string.notificationTitle))
                            .setContentText(OutputFile + " - " + progress[0])
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setAutoCancel(true);

            // Each update replaces the download's notification, under the id and channel that
            // doInBackground drew.
            //from O ---> NOTIFICATION CHANNEL
            String NOTIFICATION_CHANNEL_ID = "my_channel_" + notificationN;

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Download", NotificationManager.IMPORTANCE_HIGH);

                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(notificationN, mBuilder.build());
        }

        @Override
        protected void onPostExecute(String error) {
            Log.e("DOWNLOAD FINITO", "DOWNLOAD FINITO");
            // On failure only a toast appears, and the last progress notification stays as it was.
            if (error != null) {
                Toast.makeText(VideoDownloaderBrowserActivity.this, R.string.downloadProblem, Toast.LENGTH_LONG).show();
                return;
            }
            // The finished notification opens GalleryActivity in a new, cleared task.
            Intent intent = new Intent(VideoDownloaderBrowserActivity.this, GalleryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pIntent = PendingIntent.getActivity(VideoDownloaderBrowserActivity.this, 0, intent, 0);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(VideoDownloaderBrowserActivity.this)
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle(getString(R.string.notificationTitle))
                            .setContentText(OutputFile + " - 100")
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setAutoCancel(true);
            mBuilder.setContentIntent(pIntent);

            //from O ---> NOTIFICATION CHANNEL
            String NOTIFICATION_CHANNEL_ID = "my_channel_" + notificationN;

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Download", NotificationManager.IMPORTANCE_HIGH);

                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(notificationN, mBuilder.build());
            // From KitKat on, the single written file is sent to the media scanner; earlier
            // versions broadcast a mount of the whole folder instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(folderString + "/" + fileName);
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + folderString)));
            }
        }
    }

    /**
     * Sends one GET request: getResponseCode forces it to be sent, any IOException is ignored and
     * true is always returned; with no onPostExecute, the result is unused.
     */
    public class SaveDownload extends AsyncTask<String, Void, Boolean> {

        protected Boolean doInBackground(String... params) {

            URL url = null;
            try {
                url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.getResponseCode();
            } catch (IOException e) {
            }
            return true;
        }
    }
}
