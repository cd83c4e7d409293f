/*
 * Walks two public storage folders for picture files, sorts them newest first and shows them as
 * square thumbnails in a grid. A second list records the files the user taps, in tapping order.
 * Every change to that list goes through showPicked, which redraws the grid (picked cells are
 * dimmed) and updates the done and preview buttons. Preview passes file addresses of the picked
 * files to the image viewer by class name, and done returns their paths in the order they were
 * picked.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Picks pictures of the device (its camera's and pictures folders, newest first). Extras:
 * INTENT_KEY_IMAGE_MAX_SIZE, how many at most when IS_MAX_SIZE_ENABLE is set. Preview shows the
 * picked ones in the kit's image viewer. Done returns them: "all_path" and "THUMBNAIL_PATH" (the
 * same files), and "IS_ORIGN_IMAGE_ENABLE", whether they go as they are (original) or smaller.
 * With "is_multi_select" false, a tap returns that picture as "single_path".
 */
public class GalleryActivity extends Activity {

    /** The kit's image viewer, ImageDetailsActivity, named so that this screen builds without it. */
    private static final String IMAGE_VIEWER = "com.welbefen.kit.internal.common.ImageDetailsActivity";
    /**
     * These are compared with the lowercased text after a file's last dot.
     */
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    private final List<File> pictures = new ArrayList<File>();
    /**
     * Holds the same File objects as pictures; a second tap finds a file here by equality and
     * unpicks it.
     */
    private final List<File> picked = new ArrayList<File>();
    /**
     * There is no limit unless the caller turns one on.
     */
    private int maxSize = Integer.MAX_VALUE;
    private Button done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_gallery);
        if (getIntent().getBooleanExtra("IS_MAX_SIZE_ENABLE", false)) {
            // If IS_MAX_SIZE_ENABLE is set but no count is given, there is still no limit.
            maxSize = getIntent().getIntExtra("INTENT_KEY_IMAGE_MAX_SIZE", Integer.MAX_VALUE);
        }
        // The camera folder is scanned first, then the pictures folder; the sort below sets the
        // final order either way.
        findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Sorts in reverse by modification time, so a file changed later comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        // Each cell is a quarter of the screen width, so a screen 1080 pixels wide gives 270-pixel
        // squares.
        final int size = getResources().getDisplayMetrics().widthPixels / 4;
        GridView grid = (GridView) findViewById(R.id.mx_gallery_grid);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public Object getItem(int position) {
                return pictures.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(GalleryActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setImageBitmap(thumbnail(pictures.get(position), size));
                // Picked pictures are drawn at half opacity.
                view.setAlpha(picked.contains(pictures.get(position)) ? 0.5f : 1f);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File picture = pictures.get(position);
                // Multi-select is the default when the extra is absent.
                if (!getIntent().getBooleanExtra("is_multi_select", true)) {
                    // One picture ("is_multi_select" false): the tapped one, as "single_path".
                    setResult(RESULT_OK, new Intent().putExtra("single_path", picture.getAbsolutePath()));
                    finish();
                    return;
                }
                // remove returns true when the picture was already picked, so this tap unpicks it;
                // otherwise the tap is a new pick.
                if (!picked.remove(picture)) {
                    // At the limit, a new pick is refused with a toast naming the limit; unpicking
                    // always works because it happens before this check.
                    if (picked.size() >= maxSize) {
                        WBSysUtils.toast(GalleryActivity.this, String.format(getString(R.string.mx_gallery_max_alert), maxSize), Toast.LENGTH_SHORT);
                        return;
                    }
                    picked.add(picture);
                }
                showPicked();
            }
        });

        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mx_gallery_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview();
            }
        });
        done = (Button) findViewById(R.id.mx_gallery_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        // Sets the initial button text and disables done and preview while nothing is picked. It
        // needs adapter and done, so it can only run after both are assigned.
        showPicked();
    }

    private void findPictures(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, and such a folder is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory()) {
                findPictures(file);
            } else if (name.contains(".") && Arrays.asList(IMAGE_EXTENSIONS).contains(name.substring(name.lastIndexOf('.') + 1))) {
                pictures.add(file);
            }
        }
    }

    private static Bitmap thumbnail(File picture, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getAbsolutePath(), options);
        // Samples down by the shorter side over the cell size: a 4000x3000 picture with 270-pixel
        // cells asks for 3000 / 270 = 11. Any result below 1, and a zero cell size, become 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / Math.max(1, size));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(picture.getAbsolutePath(), options);
    }

    private void showPicked() {
        adapter.notifyDataSetChanged();
        // The done label's format argument is the number of pictures picked.
        done.setText(String.format(getString(R.string.mx_gallery_done), picked.size()));
        done.setEnabled(!picked.isEmpty());
        findViewById(R.id.mx_gallery_preview).setEnabled(!picked.isEmpty());
    }

    private void preview() {
        ArrayList<ImageUrl> images = new ArrayList<ImageUrl>();
        for (File picture : picked) {
            ImageUrl image = new ImageUrl();
            // Each local file is passed as a file address, and the same address serves as the
            // thumbnail, normal and original size.
            String url = "file://" + picture.getAbsolutePath();
            image.setThumbnailUrl(url);
            image.setNormalUrl(url);
            image.setOrignalUrl(url);
            images.add(image);
        }
        Intent intent = new Intent().setClassName(this, IMAGE_VIEWER);
        intent.putExtra("image_urls", images);
        // The viewer opens on the first picked picture.
        intent.putExtra("image_position", 0);
        startActivity(intent);
    }

    private void done() {
        String[] paths = new String[picked.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = picked.get(i).getAbsolutePath();
        }
        Intent result = new Intent();
        result.putExtra("all_path", paths);
        // Both keys carry the same paths, because no separate thumbnails are made here.
        result.putExtra("THUMBNAIL_PATH", paths);
        result.putExtra("IS_ORIGN_IMAGE_ENABLE", ((CheckBox) findViewById(R.id.mx_gallery_original)).isChecked());
        setResult(RESULT_OK, result);
        finish();
    }
}
