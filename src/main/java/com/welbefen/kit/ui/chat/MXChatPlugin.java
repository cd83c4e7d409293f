package com.welbefen.kit.ui.chat;

/**
 * A plug-in of the chat's panel: its name and icon (resource ids), its key, whether it shows in
 * the chat's footer and whether it opens in the chat's own view.
 */
public class MXChatPlugin {
    private int nameResStringID;
    private int drawableResID;
    private String key;
    private boolean showInIMFooter;
    private boolean parentViewEnable = true;

    public int getNameResStringID() {
        return nameResStringID;
    }

    public void setNameResStringID(int nameResStringID) {
        this.nameResStringID = nameResStringID;
    }

    public int getDrawableResID() {
        return drawableResID;
    }

    public void setDrawableResID(int drawableResID) {
        this.drawableResID = drawableResID;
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

    public boolean isParentViewEnable() {
        return parentViewEnable;
    }

    public void setParentViewEnable(boolean parentViewEnable) {
        this.parentViewEnable = parentViewEnable;
    }
}
