package com.welbefen.kit.internal.im.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The count-downs of read secret messages on screen: a read secret message lasts LIFETIME after it
 * was read, and its row counts the seconds left, once a second, until none are.
 */
public class SecretChatTimerViewUpdate {

    /** How long a secret message lasts after it was read: 30 seconds. */
    public static final long LIFETIME = 30 * 1000L;

    private static SecretChatTimerViewUpdate instance;
    private final Map<Integer, SecretChatTimerVO> views = new HashMap<Integer, SecretChatTimerVO>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized SecretChatTimerViewUpdate getInstance() {
        if (instance == null) {
            instance = new SecretChatTimerViewUpdate();
        }
        return instance;
    }

    /**
     * The row of the message now shows in this view (rows are reused for other messages). The
     * views no longer in a window (a closed screen's rows) are let go as well.
     */
    public synchronized void initView(int messageId, SecretChatTimerVO vo) {
        Iterator<Map.Entry<Integer, SecretChatTimerVO>> it = views.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, SecretChatTimerVO> entry = it.next();
            if (entry.getKey() == messageId || entry.getValue().getCountDownView() == vo.getCountDownView()
                    || !entry.getValue().getCountDownView().isAttachedToWindow()) {
                entry.getValue().setRunning(false);
                it.remove();
            }
        }
        vo.getCountDownView().setVisibility(View.GONE);
        views.put(messageId, vo);
    }

    /** Counts down the seconds the read message has left, in its row's view. */
    public synchronized void start(final ConversationMessage message, final MXVariableTextView countDown) {
        final SecretChatTimerVO vo = views.get(message.getMessage_id());
        if (vo == null || vo.isRunning()) {
            return;
        }
        vo.setRunning(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                long left = message.getMarkReadTime() + LIFETIME - System.currentTimeMillis();
                if (!vo.isRunning() || vo.getCountDownView() != countDown) {
                    return;
                }
                if (left <= 0) {
                    stop(message.getMessage_id(), countDown);
                    return;
                }
                countDown.setText((left + 999) / 1000 + "s");
                countDown.setVisibility(View.VISIBLE);
                handler.postDelayed(this, 1000);
            }
        });
    }

    public synchronized void stop(int messageId, MXVariableTextView countDown) {
        SecretChatTimerVO vo = views.get(messageId);
        if (vo != null) {
            vo.setRunning(false);
        }
        countDown.setVisibility(View.GONE);
    }
}
