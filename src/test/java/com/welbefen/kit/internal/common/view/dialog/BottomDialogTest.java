/*
 * Checks the vertical bottom sheets built on ContentVerticalBaseBottomDialog. Rows are added in
 * onCreate, so they exist only after show. They are read back as the text of each child of the
 * dialog's root view. Clicking a row runs its listener and dismisses the sheet, and the main
 * looper is drained before the result is checked.
 */
package com.welbefen.kit.internal.common.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.kit.internal.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomDialogTest {

    /** A sheet of choices as the kit's file sheets build theirs. */
    static class ChoiceDialog extends ContentVerticalBaseBottomDialog {
        /**
         * The labels in the order given, one row each, placed before the cancel row.
         */
        final List<String> items;
        String chosen;

        ChoiceDialog(Context context, String... items) {
            super(context);
            this.items = Arrays.asList(items);
        }

        /**
         * Rows are added only after the base class has set up the dialog's root view. The item
         * rows come first in list order and the cancel row last.
         */
        @Override protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            for (final String item : items) {
                addTextView(item, 0, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The choice is recorded before dismiss, so it is already set when the
                        // test checks it.
                        chosen = item;
                        dismiss();
                    }
                });
            }
            addCancelTextView();
        }
    }

    /**
     * Reads every child of the root view as a TextView, which holds because each row these sheets
     * add is a text row.
     */
    private static List<String> rows(ContentVerticalBaseBottomDialog dialog) {
        List<String> rows = new ArrayList<String>();
        ViewGroup root = dialog.getRootView();
        for (int i = 0; i < root.getChildCount(); i++) {
            rows.add(((TextView) root.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void aSheetListsItsItemsAndHandsBackTheChosenOne() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ChoiceDialog dialog = new ChoiceDialog(activity, "预览", "下载");
        dialog.show();
        assertEquals(Arrays.asList("预览", "下载", "取消"), rows(dialog));

        // Child 1 is the second item, so the sheet should record that label and then close.
        dialog.getRootView().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载", dialog.chosen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theDeleteSheetDeletes() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final List<String> posts = new ArrayList<String>(Arrays.asList("post"));
        DeleteBottomDialog dialog = new DeleteBottomDialog(activity);
        dialog.setDataChangedListener(new DeleteBottomDialog.DataChangedListener() {
            @Override public void updateDataAfterChange() {
                posts.remove("post");
            }
        });
        dialog.show();
        // The delete sheet has exactly two rows, the delete action and cancel.
        assertEquals(Arrays.asList("删除", "取消"), rows(dialog));

        // Clicking child 0 runs the delete action, which calls the data-changed listener that
        // removes the post.
        dialog.getRootView().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(posts.isEmpty());
        assertFalse(dialog.isShowing());
    }
}
