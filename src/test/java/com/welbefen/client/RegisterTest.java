/*
 * Tests the phone registration, password reset and code resending screens. Helpers take each
 * screen in turn: fromSignIn opens the phone screen from the sign-in screen, and enterNumber,
 * enterCode, setPassword and pressNext each return the next screen, or null when the current one
 * stays. lastCode reads the newest code the server's register log holds for a number, so the test
 * types what the app sent. Requests are asynchronous, so each step polls with waitUntil until the
 * screen either moves on or shows its refusal.
 */
package com.welbefen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvanix.office.R;
import com.welbefen.client.regist.AttrsSettingActivity;
import com.welbefen.client.regist.PasswordActivity;
import com.welbefen.client.regist.PhoneActivity;
import com.welbefen.client.regist.SMSCodeActivity;
import com.welbefen.client.regist.util.VerificationCodeInput;
import com.welbefen.kit.api.MXAPI;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppTestCase;

public class RegisterTest extends AppTestCase {

    @Test
    public void registeringByPhoneEndsSignedInOnTheMainScreen() throws Exception {
        Activity sms = enterNumber(fromSignIn(R.id.login_regist), "13800000001");
        assertEquals("验证码已发送至13800000001", text(sms, R.id.num_message));
        // The code comes from the server's log of messages sent to this number.
        Activity password = enterCode(sms, lastCode("13800000001"));
        AttrsSettingActivity attrs = (AttrsSettingActivity) setPassword(password, "abc123", "abc123");
        LinearLayout fields = (LinearLayout) attrs.findViewById(R.id.params_container);
        assertEquals("姓名", ((EditText) fields.getChildAt(0)).getHint().toString());
        ((EditText) fields.getChildAt(0)).setText("Bob");
        Intent next = pressNext(attrs);

        assertEquals(ClientTabActivity.class.getName(), next.getComponent().getClassName());
        // After registering, the API's current user has the name that was entered.
        assertEquals("Bob", MXAPI.getInstance(app).currentUser().getName());
    }

    @Test
    public void aTakenNumberAWrongCodeAndAMismatchedOrWeakPasswordAreRefused() throws Exception {
        server.addUser("13800000002", "abc123", "Carol");
        PhoneActivity phone = fromSignIn(R.id.login_regist);
        // Null means the phone screen stayed, and the toast gives the reason.
        assertNull(enterNumber(phone, "13800000002"));
        assertEquals(phone.getString(R.string.phone_number_has_been_registed), ShadowToast.getTextOfLatestToast());

        ((EditText) phone.findViewById(R.id.input_phone_number)).setText("");
        Activity sms = enterNumber(phone, "13800000003");
        // A wrong code keeps the screen and shows a dialog; its negative button dismisses it, so
        // the right code can be typed next.
        assertNull(enterCode(sms, "000000"));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("验证码错误", ((TextView) shadowOf(refused).getView()).getText().toString());
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Activity password = enterCode(sms, lastCode("13800000003"));
        // A mismatched pair is refused with a toast, then a letters-only password is refused with
        // another.
        assertNull(setPassword(password, "abc123", "abc124"));
        assertEquals(password.getString(R.string.two_input_password_does_not_match),
                ShadowToast.getTextOfLatestToast());
        assertNull(setPassword(password, "abcdef", "abcdef"));
        assertEquals("密码须为6到18位，并同时包含字母和数字", ShadowToast.getTextOfLatestToast());
        // After both refusals the password screen is still open.
        assertFalse(password.isFinishing());
    }

    @Test
    public void aForgottenPasswordIsResetAndOnlyTheNewOneSignsIn() throws Exception {
        Activity sms = enterNumber(fromSignIn(R.id.login_forget_password), "alice");
        Activity password = enterCode(sms, lastCode("alice"));
        // Resetting reuses the password screen, titled for a reset.
        assertEquals(password.getString(R.string.reset_password), text(password, R.id.title_name));
        ((EditText) password.findViewById(R.id.set_password)).setText("new123");
        ((EditText) password.findViewById(R.id.set_password_again)).setText("new123");
        Intent next = pressNext(password);
        assertEquals(ClientTabActivity.class.getName(), next.getComponent().getClassName());

        // After signing out, the old password must fail and the new one must open the main screen.
        AppApplication.logOut(app);
        assertNull(signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice", "secret"));
        Intent signedIn = signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice", "new123");
        assertEquals(ClientTabActivity.class.getName(), signedIn.getComponent().getClassName());
    }

    @Test
    public void theCodeCanBeSentAgainWhenTheCountdownEnds() throws Exception {
        final Activity sms = enterNumber(fromSignIn(R.id.login_regist), "13800000004");
        final View resend = sms.findViewById(R.id.resend);
        // Right after sending, the countdown reads 58 seconds and the resend button is hidden.
        assertEquals("58秒后可重新发送验证码", text(sms, R.id.sms_code_time));
        assertEquals(View.GONE, resend.getVisibility());
        // Waiting for one tick proves the timer runs before its field is changed.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(sms, R.id.sms_code_time).startsWith("57");
            }
        });

        // The rest of the wait passes at once: the countdown is put at its last second.
        Field count = SMSCodeActivity.class.getDeclaredField("timerCount");
        // The field is set through reflection, so a rename of timerCount breaks this test.
        count.setAccessible(true);
        count.setInt(sms, 0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return resend.getVisibility() == View.VISIBLE;
            }
        });
        // When the countdown ends, the text changes to regist_no_sms_code and resend appears.
        assertEquals(sms.getString(R.string.regist_no_sms_code), text(sms, R.id.sms_code_time));

        // Resending adds a second message to the number's log, restarts the countdown at 58 and
        // hides the button again.
        resend.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.register.messages("13800000004").size() == 2;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(sms, R.id.sms_code_time).startsWith("58");
            }
        });
        assertEquals(View.GONE, resend.getVisibility());
        // The newest code, from the resend, is accepted and opens the password screen.
        assertTrue(enterCode(sms, lastCode("13800000004")) instanceof PasswordActivity);
    }

    /** Opens the sign-in screen through the launcher and presses its entry (register, forgot). */
    private PhoneActivity fromSignIn(int entry) throws Exception {
        LoginActivity login = (LoginActivity) start(shadowOf(launch()).getNextStartedActivity());
        login.findViewById(entry).performClick();
        return (PhoneActivity) start(shadowOf(login).getNextStartedActivity());
    }

    /** Types the number and presses Next; the code screen it opens, or null when it stays. */
    private static Activity enterNumber(final Activity phone, String number) throws Exception {
        ((EditText) phone.findViewById(R.id.input_phone_number)).setText(number);
        phone.findViewById(R.id.next_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Finishing means Next led on; Next enabled again means the request ended with the
                // screen staying.
                return phone.isFinishing() || phone.findViewById(R.id.next_btn).isEnabled();
            }
        });
        return phone.isFinishing() ? start(shadowOf(phone).getNextStartedActivity()) : null;
    }

    /** Types the code box by box; the password screen it opens, or null when it stays. */
    private static Activity enterCode(final Activity sms, String code) throws Exception {
        VerificationCodeInput input = (VerificationCodeInput) sms.findViewById(R.id.verification_input);
        // Each character goes into its own box, so the code must not be longer than the boxes.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) input.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The progress view going away marks the end of the code check, whatever its
                // outcome.
                return sms.findViewById(R.id.progress).getVisibility() == View.GONE;
            }
        });
        return sms.isFinishing() ? start(shadowOf(sms).getNextStartedActivity()) : null;
    }

    /** Types the password twice and presses Next; the screen it opens, or null when it stays. */
    private static Activity setPassword(Activity password, String first, String again) throws Exception {
        ((EditText) password.findViewById(R.id.set_password)).setText(first);
        ((EditText) password.findViewById(R.id.set_password_again)).setText(again);
        // The toast count is taken before the press, so only a toast shown after it counts as a
        // refusal.
        int toasts = ShadowToast.shownToastCount();
        Intent next = pressNext(password, toasts);
        return next == null ? null : start(next);
    }

    private static Intent pressNext(Activity screen) throws Exception {
        // The toast count is taken here, just before pressing Next.
        return pressNext(screen, ShadowToast.shownToastCount());
    }

    /** Presses Next and waits for the screen it opens (returned) or a new toast (null). */
    private static Intent pressNext(final Activity screen, final int toasts) throws Exception {
        // Only what this press starts counts (a screen started before is no answer to it).
        while (shadowOf(screen).getNextStartedActivity() != null) {
            continue;
        }
        screen.findViewById(R.id.next_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so the final getNextStartedActivity returns it,
                // or null when a toast came instead.
                return shadowOf(screen).peekNextStartedActivity() != null
                        || ShadowToast.shownToastCount() > toasts;
            }
        });
        return shadowOf(screen).getNextStartedActivity();
    }

    private String lastCode(String number) {
        List<String> messages = server.register.messages(number);
        // Returns the newest message; with none logged, get(-1) throws.
        return messages.get(messages.size() - 1);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
