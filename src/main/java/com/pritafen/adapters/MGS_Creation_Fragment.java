/*
 * One page of the creations screen: the files of one output folder under the app folder, newest
 * first, in a grid of two. Tapping one opens the share screen (MGS_Creation_Adpter).
 */
package com.pritafen.adapters;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabemex.photovideoeditorwithsong.R;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each time its view is made, the page reads the folder name that newInstance stored, lists that
 * folder's plain files into a list of paths, and hands the list to MGS_Creation_Adpter in a
 * two-column grid; nothing here lists the folder again while the view lives.
 */
public class MGS_Creation_Fragment extends Fragment {
    /**
     * Keeping the name in the arguments Bundle lets a fragment that the system recreates find its
     * folder again.
     */
    public static MGS_Creation_Fragment newInstance(String folder) {
        MGS_Creation_Fragment fragment = new MGS_Creation_Fragment();
        Bundle args = new Bundle();
        args.putString("folder", folder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mgs_fragment_creation, container, false);
        // getArguments() is only set by newInstance, so a fragment made any other way fails here.
        File folder = new File(new File(Environment.getExternalStorageDirectory(), getString(R.string.app_folder)),
                getArguments().getString("folder"));
        ArrayList<String> creationPaths = new ArrayList<>();
        File[] files = folder.listFiles();
        // listFiles gives null when the folder is missing or cannot be read; the grid then stays
        // empty.
        if (files != null) {
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (File file : files) {
                // Subfolders are skipped after sorting, so the remaining files keep their
                // newest-first order.
                if (file.isFile()) {
                    creationPaths.add(file.getAbsolutePath());
                }
            }
        }
        RecyclerView rcv_creation = (RecyclerView) view.findViewById(R.id.rcv_creation);
        rcv_creation.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rcv_creation.setAdapter(new MGS_Creation_Adpter(getActivity(), creationPaths));
        return view;
    }
}
