package com.welbefen.kit.ui.chat;

/**
 * One entry of the chat's plug-in panel: its name, its key (MXConstants.MXChatPluginKey), its
 * icon (0: none), whether it shows in the chat's footer and whether it opens over the chat view.
 */
public abstract class MXChatPlugin {

    private int nameResStringID;
    private String key;
    private boolean showInIMFooter;
    private int drawableResID;
    private boolean parentViewEnable = true;

    public void setNameResStringID(int nameResStringID) {
        this.nameResStringID = nameResStringID;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setShowInIMFooter(boolean showInIMFooter) {
        this.showInIMFooter = showInIMFooter;
    }

    public void setDrawableResID(int drawableResID) {
        this.drawableResID = drawableResID;
    }

    public void setParentViewEnable(boolean parentViewEnable) {
        this.parentViewEnable = parentViewEnable;
    }
}
