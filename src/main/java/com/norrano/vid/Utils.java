/*
 * Static helpers shared by the app's screens: stream copying, string cleanup and trimming,
 * file-name and MIME lookups, package and version queries, storage checks, disclaimer and help
 * dialogs, and size and density conversions. isFolderWritable reads the same "downloadFolder"
 * preference as the fragments. getMounts feeds HomeFragment's choice of external volume by running
 * the mount command and parsing its output. Apart from one shared DecimalFormat and the market
 * string, the class keeps no state, and no helper needs an earlier call.
 */
package com.norrano.vid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.norrano.vid.activity.PreferencesActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Utils {
    /**
     * Formats with exactly two decimals in the default locale, so the separator may be a comma;
     * within this class only getDownloadPerSize uses it.
     */
    private static final DecimalFormat DF = new DecimalFormat("0.00");

    /**
     * Public and not final, so any caller can replace the value that getTargetMarket returns.
     */
    public static String TARGET_MARKET="GooglePlay";

    /**
     * Copies in 1024-byte chunks until end of input. Any exception stops the copy and gives false.
     * Neither stream is closed here; the caller owns them.
     */
    public static boolean CopyStream(InputStream is, OutputStream os) {
        try {
            final int bufferSize = 1024;
            final byte[] bytes = new byte[bufferSize];
            for (; ; ) {
                int count = is.read(bytes, 0, bufferSize);
                if (count == -1)
                    break;
                // Writes only count bytes, because a read may fill just part of the buffer.
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public static String getTargetMarket () {
        return TARGET_MARKET;
    }
    public static boolean isInteger(String input)
    {
        try
        {
            // Throws for null, surrounding spaces, decimals and values beyond int range such as
            // "2147483648", and each of these returns false.
            Integer.parseInt( input );
            return true;
        }
        catch( Exception e)
        {
            return false;
        }
    }
    /**
     * Returns the versionName string of package com.norrano.vid, or null when context is null or
     * the package lookup fails.
     */
    public static String getAppVersionCode(Context context) {
        String versionCode = null;

        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        "com.norrano.vid", 0);
                versionCode = packageInfo.versionName;
            }
            catch (PackageManager.NameNotFoundException e) {
            }
        }

        return versionCode;
    }
    public static int getSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }
    public static String normalizzaStringaPerDownload(String stringa) {
        Log.i("normalizzaStringaInizio", stringa);
        // Strips leading and trailing whitespace by Character.isWhitespace, then removes the six
        // characters below; e.g. "  a&b?c " becomes "abc".
        String pointerTxt = Utils.rtrim(Utils.ltrim(stringa));
        pointerTxt =pointerTxt.replace("%", "")
                    . replace("&", "")
                    . replace("!", "")
                    . replace("?", "")
                    . replace("=", "")
                    . replace("@", "");
            Log.i("normalizzaStringaFine", pointerTxt);
            return pointerTxt;
    }

    public static void alertboxDisclaimerFull(final Context context,final SharedPreferences.Editor editor) {
        // The dialog is not cancelable, so the user must pick a button. The message TextView can
        // be looked up only after show() has built the dialog, and LinkMovementMethod makes the
        // links in the disclaimer text clickable.
        TextView messageText = new AlertDialog.Builder(context)
                .setMessage(R.string.disclaimer)
                .setTitle(R.string.disclaimer_title)
                .setIcon(R.drawable.ic_info_outline_black_24dp)
                .setCancelable(false)
                .setNeutralButton(context.getString(R.string.accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clearing the flag makes HomeFragment skip this dialog from then on;
                        // commit writes synchronously.
                        editor.putBoolean("disclaimerFull",false);
                        editor.commit();
                        return;                                 }
                })

                .setNegativeButton(context.getString(R.string.alertClose), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Declining terminates the whole process.
                        System.exit(0);                             }
                }).show().
                        findViewById(android.R.id.message);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Has a single close button: with close true the process exits, otherwise the button just
     * dismisses the dialog. Back cannot dismiss it because it is not cancelable.
     */
    public static void alertboxHelp(final Context context,final String title, final String message, final boolean close) {

                new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setTitle(title)

                    .setIcon(R.mipmap.ic_launcher_round)
                    .setCancelable(false)

                    .setNegativeButton(context.getString(R.string.alertClose), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(close)
                                System.exit(0);
                        }
                    }).show();
    }
    public static void isFolderWritable(Activity activity) {
        Log.i("isFolderWritable", "---START---");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Same key and default as the fragments and the settings screen.
        File testFile = new File(pref.getString("downloadFolder", Environment.getExternalStorageDirectory().getAbsolutePath() + "/VidDownload"));
        Log.i("isFolderWritable", testFile.getAbsolutePath());
        // canWrite is false for a path that does not exist, so a missing folder also sends the
        // user to the preferences screen.
        if (testFile.canWrite()) {
            Log.i("isFolderWritable", testFile.getAbsolutePath()+" WRITABLE");
            return;
        } else {
            activity.startActivity(new Intent(activity, PreferencesActivity.class));
        }
        // Logged only on the non-writable path, since the writable branch returns early.
        Log.i("isFolderWritable", "---END---");
    }


    public static String getMimeType(String ext) {
        String type = null;
        // Extracts the text after the last dot, without the dot, e.g. "clip.mp4" gives "mp4"; an
        // unknown extension makes MimeTypeMap return null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(ext);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static ArrayList<File> getMounts(){
            ArrayList<File> dirs = new ArrayList<File>();
            // The primary storage directory always comes first, so the list is never empty, and
            // HomeFragment treats a size of two or more as an extra volume found.
            dirs.add(Environment.getExternalStorageDirectory());
            String mOutput = "";
            try {
                Process mProcess = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
                // Waits for the command to finish before reading, with stderr merged into the same
                // stream. Any failure is printed, and the list is returned with whatever was
                // gathered so far.
                mProcess.waitFor();
                InputStream mInputStream = mProcess.getInputStream();
                byte[] mBuffer = new byte[1024];
                int mRead;
                while ((mRead = mInputStream.read(mBuffer)) != -1)
                    mOutput = mOutput + new String(mBuffer, 0, mRead);
                mInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] mLines = mOutput.split("\n");
            for (String mLine : mLines) {
                // Skips lines mentioning asec, then keeps read-write vold mounts of the listed
                // file systems; the (?i) flag makes the rest of the pattern, from vold on,
                // case-insensitive.
                if (!mLine.toLowerCase(Locale.US).contains("asec"))
                    if (mLine.matches(".*(?i)vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                        String[] parts = mLine.split(" ");
                        for (String part : parts) {
                            // Takes each absolute-path token except the vold device itself, e.g.
                            // "/dev/block/vold/179:1 /storage/sdcard1 vfat rw" adds only
                            // /storage/sdcard1. The contains check drops duplicates by path.
                            if (part.startsWith("/"))
                                if (!part.toLowerCase(Locale.US).contains("vold")){
                                    File mDirectory = new File(part);
                                    if (!dirs.contains(mDirectory))
                                        dirs.add(mDirectory);
                                }

                        }
                    }
                }
            String out= dirs.toString();
            Log.i("out",out);
            return dirs;
        }

        public static String ltrim(String source) {
        int i=0;
        // Advances past leading whitespace; an empty or all-whitespace input stops at length and
        // gives "".
        while (i < source.length() && Character.isWhitespace(source.charAt(i))) {
            i++;
        }
        return source.substring(i);
    }

    public static String rtrim(String source) {
        int i=source.length()-1;
        // Walks back from the end; an all-whitespace input reaches -1, and substring(0, 0) gives
        // "".
        while(i >= 0 && Character.isWhitespace(source.charAt(i))) {
            i--;
        }
        return source.substring(0, i+1);
    }
    public static String getFileExtension(String name) {
        String[] extensions=new String[30];
        extensions[0]=".apk";
        extensions[1]=".mp3";
        extensions[2]=".ape";
        extensions[3]=".mp4";
        extensions[4]=".avi";
        extensions[5]=".wmv";
        extensions[6]=".wav";
        extensions[7]=".asf";
        extensions[8]=".mpg";
        extensions[9]=".3gp";
        extensions[10]=".amr";
        extensions[11]=".ogg";
        extensions[12]=".oga";
        extensions[13]=".ogv";
        extensions[14]=".wma";
        extensions[15]=".doc";
        extensions[16]=".ppt";
        extensions[17]=".pps";
        extensions[18]=".ppx";
        extensions[19]=".xls";
        extensions[20]=".chm";
        extensions[21]=".txt";
        extensions[22]=".zip";
        extensions[23]=".rar";
        extensions[24]=".pdf";
        extensions[25]=".mkv";
        extensions[26]=".swf";
        extensions[27]=".flv";
        extensions[28]=".pcs";
        extensions[29]=".mov";

        // Checks the table in order with a case-sensitive contains anywhere in the name, so the
        // first listed match wins: "a.mp3.mp4" gives ".mp3", and "A.MP4" falls through.
        for(int i = 0; i < extensions.length; i++) {
            if (name.contains(extensions[i])){
                Log.i("getFileExtension","Found - "+extensions[i]);
                return extensions[i];
            }

        }
        try {
            // The fallback takes the last dot plus three characters, e.g. "photo.jpeg" gives
            // ".jpe". A name with no dot, or fewer than three characters after it, throws here and
            // yields "".
            return name.substring(name.lastIndexOf("."), name.lastIndexOf(".")+4);
        }
        catch (StringIndexOutOfBoundsException e) {
            return "";
        }
    }


    public static boolean isExternalStorageAvailable() {
        boolean state = false;

        String extStorageState = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED counts, so read-only media report false.
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {

            state = true;
        }
        return state;
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which maps to false.
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String ReadCPUinfo()
    {
        String result = "";
        ProcessBuilder cmd;
        String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
        try{
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            int read;
            while((read = in.read(re)) != -1){
                // Each chunk is also echoed to standard output; an IOException returns whatever
                // was read before it, possibly "".
                System.out.println(new String(re, 0, read));
                result = result + new String(re, 0, read);
            }
            in.close();
        } catch(IOException ex){
            ex.printStackTrace();
        }
        return result;
    }


    public static String getDownloadPerSize(long downService, long downAllService) {
        // Converts bytes to MiB, e.g. 5242880 of 10485760 gives "5.00M/10.00M".
        float currentDownloadSize = downService / (1024.0f * 1024.0f);
        float allDownloadSize = downAllService / (1024.0f * 1024.0f);
        StringBuilder downPerSize = new StringBuilder();

        downPerSize.append(DF.format(currentDownloadSize)).append(
                "M/");
        downPerSize.append(DF.format(allDownloadSize)).append("M");

        return downPerSize.toString();
    }
    public static final String getPrefix(final String fileName) {
        // Returns the text before the last dot, e.g. "movie.final.mp4" gives "movie.final"; a name
        // with no dot throws StringIndexOutOfBoundsException.
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    public static final String getSuffix(final String fileName) {
        // Returns the text after the last dot, e.g. "mp4"; with no dot, lastIndexOf is -1, so the
        // whole name is returned.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }
    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        // The 0.5 makes a later int cast round to the nearest value: 3dp at density 1.5 gives 4.5
        // + 0.5 = 5.0.
        return dp * scale + 0.5f;
    }

    public static float sp2px(Resources resources, float sp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font-size setting, and no rounding offset is added
        // here.
        return sp * scale;
    }
}
