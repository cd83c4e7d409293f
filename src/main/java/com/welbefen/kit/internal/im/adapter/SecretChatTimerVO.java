package com.welbefen.kit.internal.im.adapter;

import com.welbefen.kit.ui.widget.MXVariableTextView;

/**
 * The count-down view of one secret message's row, and whether its count-down runs.
 */
public class SecretChatTimerVO {
    private boolean running;
    private MXVariableTextView countDownView;

    public SecretChatTimerVO(boolean running, MXVariableTextView countDownView) {
        this.running = running;
        this.countDownView = countDownView;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public MXVariableTextView getCountDownView() {
        return countDownView;
    }
}
