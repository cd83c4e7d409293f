/*
 * Sends GET requests through MXHttpClient and MXGzipHttpClient to the kit server, with a user
 * signed in before each test. Each request is built by get and passed to request, which returns a
 * parsed bean, the raw body for CUSTOM_REQUEST, or an MXError. The tests cover a normal round
 * trip, an unknown path and no active network. They also cover an expired access token that is
 * later renewed, and a renewal the server refuses, which clears the stored token and the current
 * user and starts LoginActivity.
 */
package com.welbefen.kit.internal.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.garvanix.office.R;
import com.welbefen.client.LoginActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

import standin.AppTestCase;

public class MXHttpClientTest extends AppTestCase {
    /**
     * Every test starts signed in, so accessToken and the renewal tests have a stored token to
     * compare against.
     */
    @Before
    public void signInAlice() throws Exception {
        signInToKit("alice", "secret");
    }

    /**
     * Builds GET params for one interface; these tests pass a null url for USER_IDENTIFY and a
     * server path for CUSTOM_REQUEST.
     */
    private static RequestParams get(MXInterface call, String url) {
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.GET);
        params.setWbinterface(call);
        params.setHttpUrl(url);
        return params;
    }

    private String accessToken() {
        // Reads the token from the kit's preferences, so a renewal shows up as a change in this
        // value.
        return MXPreferenceEngine.getInstance(app).getUserToken().getAccess_token();
    }

    @Test
    public void carriesARequestToTheServerAndBack() throws Exception {
        UserAccount bean = (UserAccount) new MXHttpClient().request(app, get(MXInterface.USER_IDENTIFY, null));
        assertEquals("alice", bean.getLogin_name());

        // CUSTOM_REQUEST returns the response body as text rather than a bean, so the check looks
        // for the JSON field itself.
        String raw = (String) new MXHttpClient().request(app, get(MXInterface.CUSTOM_REQUEST, "/api/v1/users/identify"));
        assertTrue(raw, raw.contains("\"login_name\":\"alice\""));

        UserAccount gzipped = (UserAccount) new MXGzipHttpClient().request(app, get(MXInterface.USER_IDENTIFY, null));
        assertEquals("Alice", gzipped.getName());

        // A path the server does not know comes back as an MXError with the HTTP status 404 and
        // the kit's localized not-found message, not as an exception.
        MXError notFound = (MXError) new MXHttpClient().request(app, get(MXInterface.CUSTOM_REQUEST, "/api/v1/none"));
        assertEquals(404, notFound.getErrorCode());
        assertEquals(app.getString(R.string.mx_error_not_found), notFound.getMessage());
    }

    @Test
    public void noNetworkGivesAnErrorWithoutARequest() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the expected answer is error code -1 with the no-network message.
        shadowOf(manager).setActiveNetworkInfo(null);
        MXError error = (MXError) new MXHttpClient().request(app, get(MXInterface.USER_IDENTIFY, null));
        assertEquals(-1, error.getErrorCode());
        assertEquals(app.getString(R.string.mx_error_no_network), error.getMessage());
    }

    @Test
    public void anExpiredTokenIsRenewed() throws Exception {
        final String first = accessToken();
        server.expireAccessTokens();
        // The first call after expiry returns an MXError, and the token changes only afterwards,
        // so the test waits for the stored token to differ before calling again.
        assertTrue(new MXHttpClient().request(app, get(MXInterface.USER_IDENTIFY, null)) instanceof MXError);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !first.equals(accessToken());
            }
        });
        UserAccount again = (UserAccount) new MXHttpClient().request(app, get(MXInterface.USER_IDENTIFY, null));
        assertEquals("alice", again.getLogin_name());
        assertNotEquals(null, MXAPI.getInstance(app).currentUser());
    }

    @Test
    public void aRefusedRenewalEndsTheSession() throws Exception {
        server.revokeTokens();
        // The result is ignored because only the side effects are checked, and they arrive later,
        // hence the wait for currentUser to become null.
        new MXHttpClient().request(app, get(MXInterface.USER_IDENTIFY, null));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return MXAPI.getInstance(app).currentUser() == null;
            }
        });
        assertNull(MXPreferenceEngine.getInstance(app).getUserToken());
        // The end of the session shows as LoginActivity being the next activity started on the
        // application.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
