/*
 * addSchedule turns MXAddScheduleParams into form parameters and posts them asynchronously to the
 * schedules path through the kit's custom-request channel. The reply reaches the screen only
 * through the WBViewCallBack attached to the HTTP callback, whose own success and failure do
 * nothing.
 */
package com.welbefen.kit.agenda.service;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's schedules on the kit server.
 */
public class MXScheduleService {
    static final String SCHEDULES = "/api/v1/schedules";

    /** Saves a new schedule; the screen's callback gets the server's reply. */
    public static void addSchedule(MXAddScheduleParams scheduleParams, final WBViewCallBack viewCallBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("title", scheduleParams.getTitle()));
        // A schedule without a day sends no task_date field at all.
        if (scheduleParams.getTaskDate() != null) {
            params.add(new BasicNameValuePair("task_date", scheduleParams.getTaskDate()));
        }
        // Sent as a decimal string; a createAt never set goes as 0.
        params.add(new BasicNameValuePair("create_at", String.valueOf(scheduleParams.getCreateAt())));
        RequestParams request = new RequestParams();
        request.setRequestType(MXMethod.POST);
        request.setWbinterface(MXInterface.CUSTOM_REQUEST);
        request.setHttpUrl(SCHEDULES);
        request.setParams(params);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
            }

            @Override
            public void failure(MXError error) {
            }
        };
        // Attached before execute so that the async client can hand the reply to the screen.
        callBack.setViewCallBack(viewCallBack);
        new MXHttpClientAsync(callBack).execute(request);
    }
}
