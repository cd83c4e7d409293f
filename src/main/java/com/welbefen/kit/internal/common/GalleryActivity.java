package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's pictures, newest first, to pick from. With "is_multi_select" false a touch picks
 * one and hands back its path ("single_path"); otherwise touches mark up to
 * "INTENT_KEY_IMAGE_MAX_SIZE" pictures (when "IS_MAX_SIZE_ENABLE") and "done" hands back their
 * paths ("all_path", and "THUMBNAIL_PATH" the same: the pictures are not scaled here).
 */
public class GalleryActivity extends BaseActivity {
    private final List<String> paths = new ArrayList<String>();
    private final List<String> selected = new ArrayList<String>();
    private boolean multiSelect;
    private int maxSize = Integer.MAX_VALUE;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_gallery_activity);
        multiSelect = getIntent().getBooleanExtra("is_multi_select", true);
        if (getIntent().getBooleanExtra("IS_MAX_SIZE_ENABLE", false)) {
            maxSize = getIntent().getIntExtra("INTENT_KEY_IMAGE_MAX_SIZE", maxSize);
        }
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View done = findViewById(R.id.title_right_save_button);
        done.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] all = selected.toArray(new String[selected.size()]);
                Intent data = new Intent();
                data.putExtra("all_path", all);
                data.putExtra("THUMBNAIL_PATH", all);
                data.putExtra("IS_ORIGN_IMAGE_ENABLE", false);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        loadPaths();
        GridView grid = (GridView) findViewById(R.id.mx_gallery_grid);
        grid.setEmptyView(findViewById(R.id.mx_gallery_empty));
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(paths.get(position));
            }
        });
    }

    private void loadPaths() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
    }

    private void pick(String path) {
        if (!multiSelect) {
            setResult(RESULT_OK, new Intent().putExtra("single_path", path));
            finish();
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxSize) {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
    }

    private class ImageAdapter extends BaseAdapter {
        private final RequestOptions options = new RequestOptions().centerCrop();

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(GalleryActivity.this);
                int size = WindowUtils.dip2px(GalleryActivity.this, 100);
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            String path = paths.get(position);
            // A picked picture shows faint.
            image.setAlpha(selected.contains(path) ? 0.4f : 1f);
            ImageLoader.getInstance().displayImage("file://" + path, image, options);
            return image;
        }
    }
}
