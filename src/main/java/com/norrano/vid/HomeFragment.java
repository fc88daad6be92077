/*
 * Shows the home screen: two floating buttons that swap the activity's container for a browser or
 * a saved-video list, the chosen download folder, and free-space readouts with ring gauges for
 * internal storage and for a removable or primary external volume. All setup happens in
 * onCreateView. It wires the buttons, measures storage through the two static StatFs helpers and
 * the storage lookups, reads the download folder from default shared preferences, and shows the
 * disclaimer until it is accepted. onResume re-reads the folder through the preferences object
 * that onCreateView stored, so it depends on onCreateView having run first.
 */
package com.norrano.vid;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment {
    /**
     * Volume measured when the storage map has no removable card; assigned only on that path.
     */
    private File folderFile;
    private TextView folder;
    private String folderString;
    /**
     * Assigned in onCreateView and reused by onResume to refresh the folder text.
     */
    private SharedPreferences settings;
    /**
     * Ring gauges; each is given the used percentage, which is 100 minus the free percentage.
     */
    ColorfulRingProgressView externalcprv, internalcprv;
    public HomeFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        View actionA = rootView.findViewById(R.id.fab_browser);
        actionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tagged "BROWSER" so the fragment can be found by tag; there is no addToBackStack
                // call, so this replacement is not recorded on the back stack.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // replace the fragment shown in the container
                fragmentTransaction.replace(R.id.container, new BrowserFragment(),"BROWSER");

                // commit the transaction
                fragmentTransaction.commit();
            }
        });
        View actionB = rootView.findViewById(R.id.fab_settings);
        actionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fab_settings button opens the saved-video list, tagged "FOLDER"; as above,
                // nothing is added to the back stack.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // replace the fragment shown in the container
                fragmentTransaction.replace(R.id.container, new VideoListFragment(),"FOLDER");

                // commit the transaction
                fragmentTransaction.commit();
            }
        });

        folder = rootView.findViewById(R.id.folder);
        TextView textFreeInternalSpace = rootView.findViewById(R.id.textFreeInternalSpace);
        TextView textTotalInternalSpace = rootView.findViewById(R.id.internalSpace);
        internalcprv = rootView.findViewById(R.id.progress1);
        TextView textFreeExternalSpace = rootView.findViewById(R.id.textFreeExternalSpace);
        TextView textTotalExternalSpace = rootView.findViewById(R.id.externalSpace);
        externalcprv = rootView.findViewById(R.id.progress2);
        // A key missing from the map gives null, and a null externalSdCard sends control to the
        // fallback branch below.
        Map<String, File> externalLocations = ExternalStorage.getAllStorageLocations();
        File sdCard = externalLocations.get("sdCard");
        File externalSdCard = externalLocations.get("externalSdCard");
        Boolean isExternalAvailable = ExternalStorage.isAvailable();

        // Stays empty unless a KitKat-or-later device returns external files dirs; it is used only
        // when mounts lists two or more volumes.
        String sdCardPath = "";
        // Remains null below KitKat, which forces the primary-storage fallback.
        ArrayList<File> mounts = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mounts = Utils.getMounts();

                File[] paths = this.getActivity().getExternalFilesDirs(null);
                try {//try to get SD root device folder
                    for (File path : paths) {
                        // Keeps the part before "/Android", e.g.
                        // /storage/sdcard1/Android/data/com.norrano.vid/files gives
                        // /storage/sdcard1. The loop overwrites the value, so the last directory
                        // wins; a null entry throws here and is caught, keeping the value from
                        // earlier entries.
                        sdCardPath = path.getPath().split("/Android")[0];
                    }


                } catch (Exception e) {
                    Log.e("SD ", "SD NOT FOUND");
                }

             }
        } catch (Exception e) {
            Log.e("SD ", "SD NOT FOUND");
        }


        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The default is the primary external storage root plus /VidDownload, the same key and
        // default used by Utils and VideoListFragment.
        folderString = settings.getString("downloadFolder", Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"VidDownload");
         // The StatFs helpers return hundredths of a GiB because they divide bytes by
         // 1024*1024*10.24; e.g. 5 GiB free gives 500.0, cast to 500, shown as 5.0 Gb.
         int memorySize = (int) getAvailableInternalMemorySize();

                // The label shows free space and free percentage: 500 free of 2000 total gives
                // "5.0 Gb" and 25%.
                textTotalInternalSpace.setText(memorySize/100D+" Gb  \n("+(int)((getAvailableInternalMemorySize()*100)/getTotalInternalMemorySize())+"%)" );


        // The ring gets the used share instead: 100 - 25 = 75 for the numbers above.
        internalcprv.setPercent(100-(int)((getAvailableInternalMemorySize()*100)/getTotalInternalMemorySize()));

        if (externalSdCard != null) {
            textFreeExternalSpace.setVisibility(View.VISIBLE);
            textTotalExternalSpace.setVisibility(View.VISIBLE);
            externalcprv.setVisibility(View.VISIBLE);

            // Uses the same hundredths-of-a-GiB units as the internal readout, so the label and
            // ring math below mirror it.
            double externalFreeSpace = externalSdCard.getFreeSpace() / (1024 * 1024 * 10.24);
            double externalTotalSpace = externalSdCard.getTotalSpace() / (1024 * 1024 * 10.24);


            externalcprv.setPercent(100-(int)(externalFreeSpace*100/externalTotalSpace));
            textTotalExternalSpace.setText((int)externalFreeSpace/100D+" Gb \n("+(int)(externalFreeSpace*100/externalTotalSpace)+"%)" );

        } else {
            // Reached only when the map has no removable card; the Boolean is unboxed for the
            // comparison.
            if (isExternalAvailable == true) {
                textFreeExternalSpace.setVisibility(View.VISIBLE);
                textTotalExternalSpace.setVisibility(View.VISIBLE);
                externalcprv.setVisibility(View.VISIBLE);


                // getMounts always puts the primary storage directory first, so two or more
                // entries means at least one extra read-write vold mount was found, and the root
                // taken from getExternalFilesDirs is used.
                if (mounts != null && mounts.size() >= 2 ) {
                    folderFile = new File(sdCardPath);
                } else { // fall back to the primary external storage
                    folderFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                }

                double externalFreeSpace = folderFile.getFreeSpace() / (1024 * 1024 * 10.24);
                double externalTotalSpace = folderFile.getTotalSpace() / (1024 * 1024 * 10.24);

                // Both values zero is treated as no usable volume, e.g. a path that does not
                // exist, for which File reports 0.
                if (externalFreeSpace == 0 && externalTotalSpace == 0) {
                    textTotalExternalSpace.setText("No SD Card available");

                } else {

                    externalcprv.setPercent(100-(int)(externalFreeSpace*100/externalTotalSpace));
                    textTotalExternalSpace.setText((int)externalFreeSpace/100D+" Gb \n("+(int)(externalFreeSpace*100/externalTotalSpace)+"%)" );

                }
            }
        }

        folder.setText(folderString);
        controllaVisita();

        return rootView;
    }
    /**
     * Free bytes on the data partition, in hundredths of a GiB. The int block size is widened to a
     * long local, so the product is computed in long.
     */
    public static double getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize / (1024 * 1024 * 10.24);
    }
    /**
     * Total size of the same partition in the same units; the home screen divides the two to get
     * percentages, so their units must match.
     */
    public static double getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize / (1024 * 1024 * 10.24);
    }

    /**
     * Shows the disclaimer while "disclaimerFull" is true, which is the default before any value
     * is stored. The editor is passed along so the accept button can store false and stop later
     * displays.
     */
    private void controllaVisita() {
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        Boolean s = prefs.getBoolean("disclaimerFull", true);
        if (s) {
            Utils.alertboxDisclaimerFull(getActivity(),editor);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.e("RESUME","RESUME");
        // Re-reads the folder because it may have changed in preferences while this fragment was
        // paused; settings was set in onCreateView, which runs before onResume.
        folderString = settings.getString("downloadFolder", Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"VidDownload");
        folder.setText(folderString);

    }



}
