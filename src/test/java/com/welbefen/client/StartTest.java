/*
 * Drives the client's start-up flow under Robolectric: launch() gives the launcher activity, and
 * each test reads that activity's shadow to see which screen it starts next. Sign-in goes through
 * the base class's signIn helper against the test server, and the signed-in user is read back from
 * MXAPI's instance. That session carries across launches within one test until
 * AppApplication.logOut clears it.
 */
package com.welbefen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garvanix.office.R;
import com.welbefen.kit.api.MXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.AppTestCase;

public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensSignInWhenNobodyIsSignedIn() throws Exception {
        Activity loading = launch();
        assertEquals(LoadingActivity.class, loading.getClass());
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signInRefusesAnEmptyField() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.login_name_empty), ShadowToast.getTextOfLatestToast());
        // No next activity and no finishing together mean the screen stays where it is after
        // refusing.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signInOpensTheMainScreen() throws Exception {
        // The login screen is reached through the launcher rather than built directly, so the real
        // route from a cold start is covered.
        LoginActivity login = (LoginActivity) start(shadowOf(launch()).getNextStartedActivity());
        Intent next = signIn(login, "alice", "secret");
        assertEquals(ClientTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Alice", MXAPI.getInstance(app).currentUser().getName());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // signIn gives null when no activity follows, which is how a refused sign-in shows up
        // here.
        assertNull(signIn(login, "alice", "wrong"));
        // The toast carries the server's own message text word for word, not a local string
        // resource.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(MXAPI.getInstance(app).currentUser());
    }

    @Test
    public void startingAgainSignedInGoesStraightToTheMainScreenUntilLogOut() throws Exception {
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice", "secret");
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(ClientTabActivity.class.getName(), next.getComponent().getClassName());

        // logOut has to clear the stored session, or the next launch would skip sign-in again.
        AppApplication.logOut(app);
        next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MXAPI.getInstance(app).currentUser() == null);
    }
}
