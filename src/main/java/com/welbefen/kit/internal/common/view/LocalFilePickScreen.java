/*
 * Shows one folder of the device at a time and lets the user walk it and pick files. open fills
 * the files list from a folder, sorted and without hidden entries, then refreshes the adapter and
 * tells the refresh listener the new count. The adapter draws its rows straight from that list and
 * the selected set. A tap on a file only asks the picker to add it, and the mark arrives later
 * through handleSelectedFile, while unmarking happens here at once. A tap on a folder and
 * goParentDir both go through open, which keeps current, the path text and the list in step.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The file picker's tab of the device's files: the folder shown (its path above), its folders
 * first and then its files, by name. A tap opens a folder; on a file it asks the picker to add
 * the file (which then marks it, handleSelectedFile) or, when marked, to take it out.
 */
public class LocalFilePickScreen extends LinearLayout {

    public interface OnItemSelectListener {
        void onItemAddListener(File file);

        void onItemReduceListener(File file);
    }

    public interface OnRefreshListener {
        void onRefreshList(int size);
    }

    private final OnItemSelectListener selectListener;
    private final TextView pathView;
    /**
     * The current folder's entries in the order the rows show them, so a click's position indexes
     * straight into it.
     */
    private final List<File> files = new ArrayList<File>();
    /**
     * Picked files, kept across folder changes, so a file is still checked when its folder is
     * shown again.
     */
    private final Set<File> selected = new HashSet<File>();
    private final BaseAdapter adapter;
    private OnRefreshListener refreshListener;
    private File current;

    /** The mail's size limit (totalSize, fromMail) is the caller's to check. */
    public LocalFilePickScreen(Context context, String startPath, OnItemSelectListener listener,
                               boolean multiFileItem, int totalSize, boolean fromMail) {
        super(context);
        setOrientation(VERTICAL);
        selectListener = listener;
        pathView = new TextView(context);
        // 8dp in pixels, truncated by the cast: at density 2.0 that is 16.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        pathView.setPadding(padding, padding, padding, padding);
        addView(pathView);
        ListView list = new ListView(context);
        adapter = new FileAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    // A folder is never picked; tapping it lists its contents instead.
                    open(file);
                } else if (selected.remove(file)) {
                    adapter.notifyDataSetChanged();
                    selectListener.onItemReduceListener(file);
                } else {
                    selectListener.onItemAddListener(file);
                }
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // No refresh listener can be set yet, so this first listing is not reported to one.
        open(new File(startPath));
    }

    private void open(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        files.clear();
        // null when dir is not a folder or cannot be read, and the list then stays empty.
        File[] children = dir.listFiles();
        if (children != null) {
            // Folders come first, then names ignoring case: folders b and a with the file A.txt
            // sort as a, b, A.txt.
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File child : children) {
                // Hidden entries are dropped after the sort, which leaves the order of the rest
                // unchanged.
                if (!child.isHidden()) {
                    files.add(child);
                }
            }
        }
        adapter.notifyDataSetChanged();
        if (refreshListener != null) {
            refreshListener.onRefreshList(files.size());
        }
    }

    /** Marks the file as picked. */
    public void handleSelectedFile(File file) {
        selected.add(file);
        adapter.notifyDataSetChanged();
    }

    public String getCurrentPath() {
        return current.getAbsolutePath();
    }

    public void goParentDir() {
        File parent = current.getParentFile();
        // At the file system root there is no parent, and the view stays where it is.
        if (parent != null) {
            open(parent);
        }
    }

    public int getFileListsSize() {
        return files.size();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public OnRefreshListener getOnRefreshListener() {
        return refreshListener;
    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView row = convertView != null ? (CheckedTextView) convertView
                    : (CheckedTextView) View.inflate(getContext(), android.R.layout.simple_list_item_multiple_choice, null);
            File file = files.get(position);
            // Folders show a trailing slash and no size; files show their length as formatted by
            // WBSysUtils.getFileSize.
            row.setText(file.isDirectory() ? file.getName() + "/" : file.getName() + "  " + WBSysUtils.getFileSize(file.length()));
            row.setChecked(selected.contains(file));
            return row;
        }
    }
}
