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

    public int getNameResStringID() {
        return nameResStringID;
    }

    public void setNameResStringID(int nameResStringID) {
        this.nameResStringID = nameResStringID;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isShowInIMFooter() {
        return showInIMFooter;
    }

    public void setShowInIMFooter(boolean showInIMFooter) {
        this.showInIMFooter = showInIMFooter;
    }

    public int getDrawableResID() {
        return drawableResID;
    }

    public void setDrawableResID(int drawableResID) {
        this.drawableResID = drawableResID;
    }

    public boolean isParentViewEnable() {
        return parentViewEnable;
    }

    public void setParentViewEnable(boolean parentViewEnable) {
        this.parentViewEnable = parentViewEnable;
    }
}
