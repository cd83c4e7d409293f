/*
 * Drives a password change through Robolectric from start to finish. A user is signed in and the
 * change form is opened from the tab screen's drawer. The test then submits a wrong old password,
 * then two new passwords that differ, then a valid change, and finally signs in again with the new
 * password. The same form is reused for every attempt, so each error toast is checked before the
 * next attempt overwrites the fields.
 */
package com.garvanix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garvanix.office.activity.ModifyPsdActivity;
import com.welbefen.client.AppApplication;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.LoginActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.AppTestCase;

public class AccountTest extends AppTestCase {

    @Test
    public void theDrawerChangesThePasswordAndTheNewOneSignsIn() throws Exception {
        server.addUser("dora", "Yu#2031a", "Dora");
        signInToKit("dora", "Yu#2031a");
        ClientTabActivity tabs = Robolectric.buildActivity(ClientTabActivity.class).setup().get();
        // The login flag is polled rather than asserted because it becomes true only some time
        // after the tab screen is built, and the drawer is used only once it is set.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppApplication.IS_LOGIN;
            }
        });
        // Activities started while the tab screen was being set up are dropped, so
        // getNextStartedActivity below returns the one the drawer item starts.
        shadowOf(tabs).clearNextStartedActivities();
        tabs.findViewById(R.id.tab_menu).performClick();
        tabs.findViewById(R.id.drawer_modify_password).performClick();
        final ModifyPsdActivity modify = (ModifyPsdActivity) start(shadowOf(tabs).getNextStartedActivity());

        change(modify, "wrong", "s3cret!", "s3cret!");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "原密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Mismatched new passwords are asserted right after the click, with no wait, so this check
        // must not depend on any server answer.
        change(modify, "Yu#2031a", "s3cret!", "s3cret?");
        assertEquals("两次输入的密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
        change(modify, "Yu#2031a", "s3#cret!", "s3#cret!");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return modify.isFinishing();
            }
        });

        // A successful change finishes the tab screen as well as the form, and the form starts the
        // login screen that the new password is tried on.
        assertTrue(tabs.isFinishing());
        LoginActivity login = (LoginActivity) start(shadowOf(modify).getNextStartedActivity());
        Intent main = signIn(login, "dora", "s3#cret!");
        assertEquals(ClientTabActivity.class.getName(), main.getComponent().getClassName());
    }

    /**
     * Sets all three fields on every call, because the form keeps what the previous attempt typed.
     */
    private static void change(ModifyPsdActivity modify, String old, String password, String again) {
        ((EditText) modify.findViewById(R.id.modify_psd_old)).setText(old);
        ((EditText) modify.findViewById(R.id.modify_psd_new)).setText(password);
        ((EditText) modify.findViewById(R.id.modify_psd_again)).setText(again);
        modify.findViewById(R.id.modify_psd_modify).performClick();
    }
}
