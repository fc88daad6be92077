/*
 * Lists every entry of the download folder, newest first, in a two-column grid backed by
 * GalleryAdapter, with pull-to-refresh reloading the folder. onCreateView reads the folder path
 * once, wires the refresh listener, then builds the adapter from getData; a refresh rebuilds the
 * adapter from the same stored path. Scroll position is kept in a static Bundle written in onPause
 * and applied in onResume, so it carries over to the next instance of this fragment.
 */
package com.norrano.vid;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A simple {@link Fragment} subclass.
 */
public class VideoListFragment extends Fragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout recyclerLayout;

    private GalleryAdapter recyclerViewAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private File[] files;
    private SharedPreferences settings;
    Parcelable listState;
    private String folderString;
    /**
     * Static, so it outlives this instance and is shared by every VideoListFragment; HomeFragment
     * creates a new one on each open, and that instance restores the last saved position.
     */
    private static Bundle mBundleRecyclerViewState;
    private final String KEY_RECYCLER_STATE = "recycler_state";

    public VideoListFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read only here, so a refresh keeps using this path until the view is recreated.
        folderString = settings.getString("downloadFolder", Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"VidDownload");

        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerLayout = view.findViewById(R.id.swipeRecyclerView);
        initComponents();
        setUpRecyclerView();
        return view;
    }

    private void setUpRecyclerView() {
        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions.
        recyclerView.setHasFixedSize(true);

        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // A new adapter with a fresh file listing replaces any previous one; refresh relies on
        // this to reload the folder.
        recyclerViewAdapter = new GalleryAdapter(getActivity(), getData());
        recyclerView.setAdapter(recyclerViewAdapter);



        recyclerViewAdapter.notifyDataSetChanged();
    }

    private ArrayList<GalleryModel> getData() {
        ArrayList<GalleryModel> video_list = new ArrayList<>();
        String filepath =folderString;
        File f = new File(filepath);

        // listFiles returns null when the path is not a readable directory. Sorting null then
        // throws, the catch below prints it, and an empty list is returned. Subdirectories are
        // included as entries.
        files = f.listFiles();

        try {
            // newest files first
            Arrays.sort(files, new Comparator() {
                public int compare(Object o1, Object o2) {

                    // Returns -1 when o1 is newer, putting later modification times first: files
                    // stamped 200 and 100 come out as 200, 100.
                    if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                        return -1;
                    } else if (((File) o1).lastModified() < ((File)
                            o2).lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

            });
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
                GalleryModel model = new GalleryModel();
                // The label number is the 1-based position after sorting, so the newest file is
                // "Saved Stories: 1".
                model.setName("Saved Stories: " + (i + 1));

                model.setFilename(file.getName());
                model.setUri(Uri.fromFile(file));
                model.setPath(files[i].getAbsolutePath());
                video_list.add(model);

        }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return video_list;
    }

    private void initComponents() {
        recyclerLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerLayout.setRefreshing(true);
                setUpRecyclerView();
                // The Handler uses the looper of the UI thread that calls onRefresh. The folder
                // has already been reloaded synchronously above, so the spinner simply stops after
                // 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerLayout.setRefreshing(false);
                        // If the fragment has been detached during the delay, getActivity()
                        // returns null and the failing toast call is swallowed.
                        try {
                            Toast.makeText(getActivity(), R.string.refreshed, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {

                        }
                    }
                },2000);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();

        mBundleRecyclerViewState = new Bundle();
        // Saves the layout manager's scroll state under KEY_RECYCLER_STATE; each pause replaces
        // the previous Bundle.
        mBundleRecyclerViewState.putParcelable(KEY_RECYCLER_STATE, recyclerView.getLayoutManager().onSaveInstanceState());
 }
    @Override
    public void onResume() {
        super.onResume();
        // Null until some instance has paused; onResume runs after onCreateView, so the new
        // adapter is in place when the state is applied.
        if (VideoListFragment.mBundleRecyclerViewState != null) {
            Parcelable listState = mBundleRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }
}
