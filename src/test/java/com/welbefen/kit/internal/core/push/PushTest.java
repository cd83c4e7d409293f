/*
 * Drives the kit's push path end to end under Robolectric, with users signed in against a
 * StandInBroker. Messages that the server's push side sends reach MXMQTTClient through the broker,
 * and services such as PushDataHandleService store them through DBStoreHelper and post
 * notifications. The shadow application only queues started and stopped services, so runServices
 * creates, starts and destroys service controllers from those queues, and serveUntil alternates
 * that with a polled condition. newProcess resets singletons that outlive a test before each one.
 * endProcess disconnects the client, waits for it to drop and destroys every remaining controller
 * before stopping the broker.
 */
package com.welbefen.kit.internal.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvanix.office.R;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.LoginActivity;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.cache.cipher.CacheDbAccess;
import com.welbefen.kit.internal.common.db.cipher.ConversationDbAccess;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.PushDataHandleService;
import com.welbefen.kit.internal.core.push.cipher.MqttDBOpenHelper;
import com.welbefen.kit.internal.core.push.cipher.MqttMessageDbAccess;
import com.welbefen.kit.internal.core.push.cipher.MqttMsgDBManager;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.util.ConversationMessageHistoryUtil;
import com.welbefen.kit.push.assist.huawei.HuaweiPushHelper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.AppTestCase;
import standin.StandInBroker;

/**
 * The kit's push, for alice signed in with the push server (StandInBroker) and the kit server
 * running: bob writes to her in the conversation "Project".
 */
public class PushTest extends AppTestCase {
    /**
     * Conversation id of the chat titled Project set up in newProcess; its chat notifications are
     * posted with this id under the mx_chat tag.
     */
    private static final int PROJECT = 7;
    /**
     * Started in newProcess and stopped in endProcess; the test that cannot connect stops it early
     * and starts a new one at its end, so endProcess always has one to stop.
     */
    private StandInBroker broker;
    /** The services the host runs, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

    /**
     * The resets name private static fields by string, so renaming any of those fields makes every
     * test fail here with NoSuchFieldException.
     */
    @Before
    public void newProcess() throws Exception {
        // Statics outlive a test here (and a test's files do not): set them as a new process has them.
        set(DBStoreHelper.class, null, "sStoreHelper", "db", "mWriteDatabase", "mContext");
        set(ConversationDbAccess.class, 0, "refCount");
        set(ConversationDbAccess.class, null, "helper");
        set(CacheDbAccess.class, 0, "refCount");
        set(CacheDbAccess.class, null, "helper");
        set(MqttDBOpenHelper.class, null, "uniqueInstance");
        set(MqttMessageDbAccess.class, null, "proxy", "helper");
        set(Class.forName(MessageRepairer.class.getName() + "$MessageRepairerProvider"), new MessageRepairer(), "instance");
        // Each of these classes keeps its singleton in a static field named instance, set back to
        // null as in a new process.
        for (Class<?> type : new Class<?>[] { MXPersonCacheHolder.class, ConversationMessageCache.class, MXMQTTClient.class,
                PushErrorDetector.class, ConversationMessageHistoryUtil.class, MXContext.class, MXUIEngine.class }) {
            set(type, null, "instance");
        }
        set(PushConnectService.class, null, "service");
        // The broker is started and attached to the server's push side before users and the
        // conversation exist, so later sign-ins connect to this test's broker.
        broker = StandInBroker.start(app);
        server.push.setBroker(broker);
        server.addUser("bob", "pw", "Bob");
        server.push.conversation(PROJECT, "Project", "bob", "alice", "bob");
    }

    /**
     * Writes value into each named static field of type through reflection; the null target works
     * only because the fields are static, and 0 is boxed and then unboxed into the int fields.
     */
    private static void set(Class<?> type, Object value, String... fields) throws Exception {
        for (String name : fields) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        }
    }

    @After
    public void endProcess() throws Exception {
        // clear(null) ends the MQTT connection, and the wait for isConnected to be false keeps the
        // connection from running into the next test's reset singletons.
        MXMQTTClient.getInstance().clear(null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !MXMQTTClient.getInstance().isConnected();
            }
        });
        // Destroys every controller still held, as the end of a process would; services stopped
        // during the test were already removed by stopService.
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        broker.stop();
    }

    /** The host's part for services: runs those started and ends those stopped. */
    private void runServices() throws Exception {
        // First pass: each queued start intent creates a controller the first time its class is
        // seen, and later starts of that class reuse it.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // Built with the first intent and created once; further starts only deliver
                // onStartCommand, with flags 0 and start id 1 each time.
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
        // Second pass destroys services whose stop was requested through the application.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopService(intent.getComponent().getClassName());
        }
        // Third pass destroys services that stopped themselves; the key set is copied into an
        // array first because stopService removes entries from the map while it loops.
        for (String name : services.keySet().toArray(new String[0])) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stopService(name);
            }
        }
    }

    private void stopService(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    /** waitUntil, with the host running the services meanwhile. */
    private void serveUntil(final Callable<Boolean> condition) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Services are run before each check, so work they hand to one another can move on
                // between polls.
                runServices();
                return condition.call();
            }
        });
    }

    /**
     * Being signed in is not enough here: the wait ends only when the broker has exactly one
     * client and the mx_kit_user preferences hold SUBSCRIBEED under mqtt_connect_status, so
     * messages sent afterwards can be delivered.
     */
    private void signInAndConnect() throws Exception {
        signInToKit("alice", "secret");
        serveUntil(new Callable<Boolean>() {
            public Boolean call() {
                return broker.clients().size() == 1
                        && app.getSharedPreferences("mx_kit_user", 0).getInt("mqtt_connect_status", 0) == Constant.LastMqttStatus.SUBSCRIBEED;
            }
        });
    }

    /**
     * Id of the current identity, the owner key that the message and conversation queries take.
     */
    private static int me() {
        return MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }

    /**
     * Looks up a message by id for the current identity; it is null until the message is stored.
     */
    private ConversationMessage stored(int messageId) {
        return DBStoreHelper.getInstance(app).queryMessageByID(String.valueOf(messageId), me());
    }

    private Callable<Boolean> storedCondition(final int messageId) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return stored(messageId) != null;
            }
        };
    }

    /** Stops the service that handles push data, has bob send two messages and waits until both wait. */
    private int[] twoWaitingWhileTheServiceIsStopped() throws Exception {
        // Removing the controller without any restart leaves incoming push data in the MQTT
        // message table, and waiting for exactly two rows shows both arrived and neither was
        // handled.
        stopService(PushDataHandleService.class.getName());
        final int one = server.push.send(PROJECT, "bob", "one");
        final int two = server.push.send(PROJECT, "bob", "two");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return waitingMessages() == 2;
            }
        });
        return new int[] {one, two};
    }

    private Callable<Boolean> handledCondition(final int[] messages) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Handled means both messages are in the store and the waiting table is empty
                // again.
                return stored(messages[0]) != null && stored(messages[1]) != null && waitingMessages() == 0;
            }
        };
    }

    private Callable<Boolean> announcedCondition(final int chatId) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return notification("mx_chat", chatId) != null;
            }
        };
    }

    /**
     * Collects the body texts of active notifications tagged mx_third_app_notice, the tag the
     * apps' notices are checked under.
     */
    private List<String> appNotices() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            if ("mx_third_app_notice".equals(n.getTag())) {
                texts.add(n.getNotification().extras.getString(Notification.EXTRA_TEXT));
            }
        }
        return texts;
    }

    private Notification notification(String tag, int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(tag, id);
    }

    /**
     * Counts the rows in the MQTT message table, where received push data waits until a service
     * handles it; the cursor is closed even if reading fails.
     */
    private int waitingMessages() {
        Cursor c = MqttMsgDBManager.query(app, "SELECT count(*) FROM " + MqttMessageDbAccess.TABLE_NAME, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void thePushServiceConnectsAfterSignInAndDisconnectsOnSignOut() throws Exception {
        signInAndConnect();
        // The MQTT client id the broker sees begins with the account id and an underscore.
        assertTrue(broker.clients().get(0).startsWith(MXCacheManager.getInstance().getCurrentUser().getAccount_id() + "_"));

        // The tab screen started by launch() is brought up so that signing out goes through its
        // drawer button; the wait ends when the broker has no clients and every service has been
        // destroyed.
        Activity tab = start(shadowOf(launch()).getNextStartedActivity());
        tab.findViewById(R.id.drawer_logout).performClick();
        serveUntil(new Callable<Boolean>() {
            public Boolean call() {
                return broker.clients().isEmpty() && services.isEmpty();
            }
        });
        assertNull(MXAPI.getInstance(app).currentUser());
    }

    @Test
    public void aChatMessageIsStoredAndAnnounced() throws Exception {
        signInAndConnect();
        // The HTML tags are expected to be removed from both the conversation summary and the
        // notification text, and the unread count to reach 1.
        server.push.send(PROJECT, "bob", "see <b>the plan</b>");
        serveUntil(announcedCondition(PROJECT));

        Conversation project = DBStoreHelper.getInstance(app).queryConversationByID(PROJECT, me());
        assertEquals("see the plan", project.getLast_msg_text());
        assertEquals(1, project.getUnread_messages_count());
        Notification notification = notification("mx_chat", PROJECT);
        assertEquals("Project", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("see the plan", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aRevokeMarksTheStoredMessageRevoked() throws Exception {
        signInAndConnect();
        final int id = server.push.send(PROJECT, "bob", "oops");
        // Announced once stored and its sender asked of the server.
        serveUntil(announcedCondition(PROJECT));

        server.push.revoke(id, PROJECT, "bob");
        // The summary after a revoke is the sender's display name followed by the localized revoke
        // label, for example Bob plus that label.
        final String revoked = "Bob" + app.getString(R.string.mx_conversation_message_revoke_label);
        // The message is marked first, the conversation's summary after it.
        serveUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both parts are checked in one condition because the conversation summary is
                // updated after the message itself.
                return "revoked_message".equals(stored(id).getMessage_type())
                        && revoked.equals(DBStoreHelper.getInstance(app).queryConversationByID(PROJECT, me()).getLast_msg_text());
            }
        });
        // The revoked message's body is replaced with that same text.
        assertEquals(revoked, stored(id).getBody_text());
    }

    @Test
    public void aGapInTheMessagesIsFilledFromTheServer() throws Exception {
        signInAndConnect();
        int first = server.push.send(PROJECT, "bob", "one");
        serveUntil(storedCondition(first));

        // lose leaves a gap before the third message, which the kit is expected to fill from the
        // server; afterwards the account's missing sequence list must be empty.
        int lost = server.push.lose(PROJECT, "bob", "two");
        int third = server.push.send(PROJECT, "bob", "three");
        serveUntil(storedCondition(lost));
        assertEquals("two", stored(lost).getBody_text());
        assertEquals("three", stored(third).getBody_text());
        assertTrue(DBStoreHelper.getInstance(app).queryMissingMessageSeqs(MXCacheManager.getInstance().getCurrentUser().getAccount_id()).isEmpty());
    }

    @Test
    public void messagesWaitingWhenTheServiceStoppedAreHandledOnceItRunsAgain() throws Exception {
        signInAndConnect();
        // The system ends the service that handles the push data; the client keeps what comes.
        int[] sent = twoWaitingWhileTheServiceIsStopped();
        // Nothing reaches the store while the handling service is stopped.
        assertNull(stored(sent[0]));

        // Starting the service again drains the waiting table into the store.
        PushDataHandleService.startService(app, false);
        serveUntil(handledCondition(sent));
        // Started once more (and in a new process), it finds nothing left to handle.
        stopService(PushDataHandleService.class.getName());
        set(ConversationMessageHistoryUtil.class, null, "instance");
        PushDataHandleService.startService(app, false);
        runServices();
        // Idling the main looper for a second lets posted work run; an unread count that stays at
        // 2 shows neither message was handled a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, waitingMessages());
        assertEquals(2, DBStoreHelper.getInstance(app).queryConversationByID(PROJECT, me()).getUnread_messages_count());
    }

    @Test
    public void messagesWaitingWhenTheSystemRestartsTheServiceWithoutAnIntentAreHandled() throws Exception {
        signInAndConnect();
        int[] sent = twoWaitingWhileTheServiceIsStopped();

        // The service is sticky: after its process is ended the system starts it with no intent.
        ServiceController<PushDataHandleService> restarted = Robolectric.buildService(PushDataHandleService.class).create();
        services.put(PushDataHandleService.class.getName(), restarted);
        // onStartCommand is called directly with a null intent, as the system does for a restarted
        // sticky service, and the test expects the waiting messages still to be handled.
        restarted.get().onStartCommand(null, 0, 1);
        serveUntil(handledCondition(sent));
    }

    @Test
    public void aClientThatCannotConnectGetsItsUserSignedOutByThePushErrorDetector() throws Exception {
        // With the broker stopped, every connection attempt fails.
        broker.stop();
        signInToKit("alice", "secret");
        // Each failure is tried again after 3 s (mx_mqtt_lost_reconnect_interval_time); after 50
        // failures less than 5 s apart the detector signs the user out.
        long end = System.currentTimeMillis() + 60000;
        // Each round runs the services and advances the main looper by 3 s so that the next
        // reconnect is due, and the short real sleep lets background threads work; 60 s of wall
        // time bounds the loop.
        while (MXAPI.getInstance(app).currentUser() != null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(10);
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A new broker is started so that endProcess has one to stop.
        broker = StandInBroker.start(app);
    }

    @Test
    public void anAppsNoticeIsANotificationInTheBackgroundAndAFloatingNoticeOnScreen() throws Exception {
        signInAndConnect();
        // Two notices made in the same second both stay.
        long created = System.currentTimeMillis() / 1000 + 1;
        server.push.notice("alice", "Meeting", "At three", "http://127.0.0.1/meeting", created);
        server.push.notice("alice", "Lunch", "At noon", "", created);
        serveUntil(new Callable<Boolean>() {
            public Boolean call() {
                return appNotices().size() == 2;
            }
        });
        // Compared as sets, so the order in which the notices were posted does not matter.
        assertEquals(new HashSet<>(Arrays.asList("At three", "At noon")), new HashSet<>(appNotices()));

        // On screen, with the app allowed to draw over others.
        ShadowSettings.setCanDrawOverlays(true);
        // With an activity on screen and drawing over other apps allowed, the notice is expected
        // as a floating view in the window manager rather than only as a notification.
        Robolectric.buildActivity(LoginActivity.class).setup();
        server.push.notice("alice", "Report", "Due today", "", System.currentTimeMillis() / 1000 + 1);
        final WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        serveUntil(new Callable<Boolean>() {
            public Boolean call() {
                return floatingNotice(windows) != null;
            }
        });
        View notice = floatingNotice(windows);
        assertEquals("Report", ((TextView) notice.findViewById(R.id.mx_notic_title)).getText().toString());
        assertEquals("Due today", ((TextView) notice.findViewById(R.id.mx_notic_content)).getText().toString());
    }

    @Test
    public void anOutsidePushWhosePushTypeIsNoNumberIsIgnored() throws Exception {
        signInAndConnect();
        // Pushed from outside as the apps' notices are, with a pushType that is not a number.
        String data = Base64.getEncoder().encodeToString("{\"pushType\":\"video\"}".getBytes(StandardCharsets.UTF_8));
        broker.publish("u/" + MXCacheManager.getInstance().getCurrentUser().getAccount_id(), "{\"type\":\"push\",\"data\":\"" + data + "\"}");
        server.push.notice("alice", "Lunch", "At noon", "", System.currentTimeMillis() / 1000 + 1);
        serveUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !appNotices().isEmpty();
            }
        });
        assertEquals(Arrays.asList("At noon"), appNotices());
    }

    private static View floatingNotice(WindowManager windows) {
        // Returns the first window view that contains the notice title view, or null while none
        // has been added.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.mx_notic_title) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void theHuaweiTokenGoesToTheServerWhenTheAppLeavesTheScreen() throws Exception {
        // An EMUI device: the app's start sets up Huawei's push.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.0.0");
        // init runs before sign-in, as at the app's start, and the wait ends once a token is
        // stored under MX_PUSH_ASSISTENT_PREFERENCE_TOKEN.
        new HuaweiPushHelper().init();
        signInToKit("alice", "secret");
        ActivityController<ClientTabActivity> tab = Robolectric.buildActivity(ClientTabActivity.class).setup();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return MXAPI.getInstance(app).getValue(app, HuaweiPushHelper.MX_PUSH_ASSISTENT_PREFERENCE_TOKEN) != null;
            }
        });

        // Pausing and stopping the tab screen takes the app off the screen; only then is the
        // registration expected on the server, checked field by field.
        tab.pause().stop();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.push.registration("alice") != null;
            }
        });
        Map<String, String> registration = server.push.registration("alice");
        assertEquals("standin-hms-token-" + app.getPackageName(), registration.get("device_token"));
        assertEquals("100000001", registration.get("push_app_id"));
        assertEquals("2", registration.get("android_type"));
    }

    @Test
    public void aFirstMessageFromSomeoneNotKnownYetIsAnnouncedWithTheirName() throws Exception {
        // Conversation 8 has no title, so its chat notification is expected to carry the sender's
        // display name instead.
        final int chat = 8;
        server.push.conversation(chat, null, "bob", "alice", "bob");
        signInAndConnect();
        server.push.send(chat, "bob", "hello");
        serveUntil(announcedCondition(chat));
        assertEquals("Bob", notification("mx_chat", chat).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tappingAChatNotificationOpensItsConversationThroughTheStart() throws Exception {
        signInAndConnect();
        server.push.send(PROJECT, "bob", "see the plan");
        serveUntil(announcedCondition(PROJECT));
        // The notification's content intent opens a loading screen, which starts the tab screen,
        // which in turn starts the conversation; each next activity is taken from the one before
        // it.
        Activity loading = start(shadowOf(notification("mx_chat", PROJECT).contentIntent).getSavedIntent());
        Activity tab = start(shadowOf(loading).getNextStartedActivity());
        Activity conversation = start(shadowOf(tab).getNextStartedActivity());
        assertEquals(ConversationActivity.class, conversation.getClass());
        assertEquals("Project", ((TextView) conversation.findViewById(R.id.title_name)).getText().toString());
    }
}
