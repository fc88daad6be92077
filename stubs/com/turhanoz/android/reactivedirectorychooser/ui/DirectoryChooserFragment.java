// Replacement for the reactive directory chooser library, which no registry here serves: lists the
// sub-folders of the current folder, starting at the given one; a tap opens one, Up goes to the
// parent; Choose and Cancel hand their event to the host activity.
package com.turhanoz.android.reactivedirectorychooser.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.turhanoz.android.reactivedirectorychooser.event.OnDirectoryCancelEvent;
import com.turhanoz.android.reactivedirectorychooser.event.OnDirectoryChosenEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DirectoryChooserFragment extends DialogFragment {
    private static final String ARG_DIRECTORY = "directory";
    private File current;
    private TextView path;
    private ArrayAdapter<String> folders;

    public static DirectoryChooserFragment newInstance(File directory) {
        DirectoryChooserFragment fragment = new DirectoryChooserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DIRECTORY, directory.getAbsolutePath());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        current = new File(getArguments().getString(ARG_DIRECTORY));
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        path = new TextView(getActivity());
        root.addView(path);
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.addView(button("Up", new View.OnClickListener() {
            public void onClick(View v) {
                if (current.getParentFile() != null) open(current.getParentFile());
            }
        }));
        buttons.addView(button("Choose", new View.OnClickListener() {
            public void onClick(View v) {
                host().onEvent(new OnDirectoryChosenEvent(current));
            }
        }));
        buttons.addView(button("Cancel", new View.OnClickListener() {
            public void onClick(View v) {
                host().onEvent(new OnDirectoryCancelEvent());
            }
        }));
        root.addView(buttons);
        ListView list = new ListView(getActivity());
        folders = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(folders);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(new File(current, folders.getItem(position)));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        open(current);
        return root;
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private OnDirectoryChooserFragmentInteraction host() {
        return (OnDirectoryChooserFragmentInteraction) getActivity();
    }

    private void open(File directory) {
        current = directory;
        path.setText(directory.getAbsolutePath());
        ArrayList<String> names = new ArrayList<>();
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) names.add(child.getName());
            }
        }
        Collections.sort(names);
        folders.clear();
        folders.addAll(names);
    }
}
