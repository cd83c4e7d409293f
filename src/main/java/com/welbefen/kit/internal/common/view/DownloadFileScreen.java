package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.FileDBService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The file picker's tab of the files the kit downloaded (FileDBService). A tap asks the picker to
 * add the file (handleSelectedFile marks it when it is still on the device) or, when marked, to
 * take it out.
 */
public class DownloadFileScreen extends FrameLayout {

    public interface OnSelectItemListener {
        void onItemAddListener(FilePO filePO);

        void onItemReduceListener(FilePO filePO);
    }

    private final List<FilePO> files = new ArrayList<FilePO>();
    private final Set<String> selected = new HashSet<String>();
    private final BaseAdapter adapter;

    /** The mail's size limit (totalSize, fromMail) and the doc view's rule are the caller's to check. */
    public DownloadFileScreen(Context context, final OnSelectItemListener listener, boolean multiFileItem,
                              boolean fromDocView, int totalSize, boolean fromMail) {
        super(context);
        files.addAll(FileDBService.getInstance(context).getDownloadedFile());
        ListView list = new ListView(context);
        adapter = new BaseAdapter() {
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
                FilePO file = files.get(position);
                row.setText(file.getName() + "  " + WBSysUtils.getFileSize(file.getSize()));
                row.setChecked(selected.contains(file.getLocal_file_path()));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FilePO file = files.get(position);
                if (selected.remove(file.getLocal_file_path())) {
                    adapter.notifyDataSetChanged();
                    listener.onItemReduceListener(file);
                } else {
                    listener.onItemAddListener(file);
                }
            }
        });
        addView(list);
    }

    /** Marks the file as picked; false, unmarked, when it is no longer on the device. */
    public boolean handleSelectedFile(Context context, FilePO file) {
        if (file.getLocal_file_path() == null || !new File(file.getLocal_file_path()).exists()) {
            return false;
        }
        selected.add(file.getLocal_file_path());
        adapter.notifyDataSetChanged();
        return true;
    }
}
