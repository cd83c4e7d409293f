/*
 * Holds, as static members, what the screens need to reach the two servers: the office server's
 * base address read from the app's settings, path constants that are joined to a server address,
 * role codes that are compared with the user's role list, and mutable fields that the assessment
 * sign-in fills in and later screens read. Nothing here calls a server; it only keeps strings and
 * numbers.
 */
package com.garvanix.office.common;

import com.welbefen.client.AppApplication;
import com.welbefen.kit.utils.ResourceUtil;

/**
 * The office server: its address (a setting in the app's resources), the paths of its calls,
 * the role codes it gives and the state of the assessment sign-in.
 */
public class Config {

    /** The office server, e.g. http://127.0.0.1:18080/office (setting "office_server"). */
    public static String getServer() {
        // Read again on each call, so the value follows the setting at that moment;
        // assessmentBaseUrl, in contrast, is read once, when Config is first loaded.
        return ResourceUtil.getConfString(AppApplication.getInstance(), "office_server");
    }

    /** The assessment server (setting "assessment_server"), which the assessment screens call. */
    public static String assessmentBaseUrl = ResourceUtil.getConfString(AppApplication.getInstance(), "assessment_server");

    /** Rows of a list page. */
    public static int PAGE_SIZE = 10;

    /** Shared with the server: the sign-in's secretKey is MD5(loginName + LOGIN_MIYAO). */
    public static final String LOGIN_MIYAO = "gx-office-app";

    // Sign-in and the user
    public static final String LOGIN_LOGIN = "/app/login";
    /**
     * These paths begin with "/" so they can be appended straight after the value that getServer()
     * returns.
     */
    public static final String ROLE_LIST = "/app/user/roles";
    public static final String ROLE_INFO = "/app/user/info";
    public static final String MODIFY_PSD = "/app/user/password";
    /**
     * Ends in "/" because the caller appends a value: GET_PERSON_NAME_BY_NO + "1001" gives
     * "/app/user/names/1001".
     */
    public static final String GET_PERSON_NAME_BY_NO = "/app/user/names/";

    // Role codes in the role list
    public static final String BU_LingDao = "BU_LINGDAO";
    /**
     * Codes are matched as exact strings, so their case and underscores must be kept as the server
     * writes them.
     */
    public static final String GongGao_Admin = "GONGGAO_ADMIN";
    public static final String GroupSending_Admin = "GROUP_SENDING_ADMIN";
    public static final String Meettig_Send_Admin = "MEETING_SEND_ADMIN";
    public static final String TuiSong_Admin = "TUISONG_ADMIN";

    // Tasks
    public static final String XIAOXI = "/app/task/counts";
    public static final String DAIBAN_LIST = "/app/task/list";
    /**
     * Ends in "/" so that a task's key can be appended to form the detail path.
     */
    public static final String IM_RENWU = "/app/task/detail/";

    // Notices and messages
    public static final String NOTICE_LIST = "/app/notice/list";
    public static final String NOTICE_URL = "app/notice/view/";
    public static final String SAVE_NOTICE = "/app/notice/save";
    public static final String UPDATE_NOTICE = "/app/notice/update";
    public static final String REMOVE_NOTICE = "/app/notice/remove";
    public static final String GET_MSG_LIST = "/app/message/list";
    /**
     * Like DONGTAI and JISHI, ends in "/" so an item's id can follow it.
     */
    public static final String MSG_URL = "/app/message/view/";
    public static final String ADD_PUSH_MSG = "/app/message/add";
    public static final String EDIT_PUSH_MSG = "/app/message/edit";
    public static final String BATCH_ADD_PUSH_MSG = "/app/message/batch";
    public static final String SEND_MSG_BY_ROLE_ID = "/app/message/role";
    public static final String GET_RECEIVE_GROUPS = "/app/message/groups";
    public static final String GET_DEPARTMENT_LIST = "/app/department/list";
    public static final String GET_CURENT_DEPARTMENTS = "/app/department/current";
    public static final String GET_LEADER_PLAN_LIST = "/app/leader/plans";

    // News
    public static final String DONGTAI_LIST = "/app/dynamic/list";
    /**
     * DONGTAI + "42" gives "/app/dynamic/view/42"; the list path and the view path of one kind
     * differ only in their last segment.
     */
    public static final String DONGTAI = "/app/dynamic/view/";
    public static final String JISHI_LIST = "/app/record/list";
    public static final String JISHI = "/app/record/view/";
    public static final String WENJIAN_LIST = "/app/policy/list";

    // Appointments with leaders and leaders' outings
    public static final String HUIBAO_LIST = "/app/appoint/list";
    public static final String ADD_YUYUE = "/app/appoint/save";
    public static final String YUYUE_NOTICE = "/app/appoint/notice";
    public static final String CHEHUI = "/app/appoint/revoke";
    public static final String LINGDAO_LIST = "/app/appoint/leaders";
    public static final String WAICHU_LIST = "/app/outing/list";
    public static final String WAICHU_SUBMIT = "/app/outing/save";
    public static final String WAICHU_DELETE = "/app/outing/delete";

    // Assessment (on the assessment server)
    public static final String GET_VCODE = "/login/code/";
    public static final String LOGIN_JUST_TEL = "/login/phone";
    /**
     * Joined to assessmentBaseUrl, not to getServer(), so changing the office server setting does
     * not move these calls.
     */
    public static final String GET_PERIOD_LIST = "/period/list";
    public static final String GET_PERIOD_BY_ID = "/period/get";
    public static final String GET_PROJECT_LIST = "/project/list";
    public static final String GET_TASK_LIST = "/task/list";
    public static final String GET_IS_SHOW_TASK = "/task/shown";
    public static final String GET_SUMMARY_LIST = "/summary/list";
    public static final String ADD_SUMMARY = "/summary/add";
    public static final String UPDATE_SUMMARY = "/summary/update";
    public static final String SAVE_COMMENT = "/summary/comment";
    public static final String GOOD_PERSON_LIST = "/review/good";
    public static final String GET_RESULT_GRADE = "/review/grade";
    public static final String GET_REVIEW_RANK_NUMS = "/review/rank/nums";
    public static final String GET_REVIEW_RANK_PERSONS = "/review/rank/persons";
    public static final String SAVE_REVIEW_RANK = "/review/rank/save";
    public static final String SUBMIT_REVIEW_RANK_STATE = "/review/rank/submit";

    // The assessment sign-in's user, set by RegularAssessmentLoginActivity
    public static String tokenAs = "";
    /**
     * They start as "" rather than null, so reading one before the assessment sign-in gives an
     * empty string instead of throwing. As static fields they are shared by every screen and last
     * only as long as the process.
     */
    public static String accontAs = "";
    public static String userNo = "";
    public static String userTelphone = "";
    public static String headUrl = "";
    public static String loginUserNameAs = "";
    public static String userRoleName = "";
}
