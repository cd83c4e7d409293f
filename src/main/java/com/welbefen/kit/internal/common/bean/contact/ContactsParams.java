package com.welbefen.kit.internal.common.bean.contact;

import android.content.Context;

import java.io.Serializable;

/**
 * What a screen that picks contacts is asked for: its mode, whether departments may be picked
 * (with the people under them), and whether only people one may chat with count.
 */
public class ContactsParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mode;
    private boolean deptSelectAble;
    private boolean judgeImPermission;
    private boolean selectDeptContainChild;

    public static class Builder {
        private final ContactsParams params = new ContactsParams();

        public Builder setMode(int mode) {
            params.mode = mode;
            return this;
        }

        public Builder setDeptSelectAble(boolean deptSelectAble) {
            params.deptSelectAble = deptSelectAble;
            return this;
        }

        public Builder setJudgeImPermission(boolean judgeImPermission) {
            params.judgeImPermission = judgeImPermission;
            return this;
        }

        public Builder setSelectDeptContainChild(boolean selectDeptContainChild) {
            params.selectDeptContainChild = selectDeptContainChild;
            return this;
        }

        public ContactsParams build(Context context) {
            return params;
        }
    }


    private String callbackIndex;

    public String getCallbackIndex() {
        return callbackIndex;
    }
}
