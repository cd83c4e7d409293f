/*
 * Gathers string and int constants into nested static classes by area: screen-lock modes and
 * launch keys, activity transition codes, app-to-app launch keys, license metadata and module
 * keys, preference names, chat plugin keywords, share actions and extras, file origins, chat
 * types, plugin folders and types, app-center folders, app type codes, broadcast actions and
 * intent extra keys. Nothing is computed and no method is declared; every value is a literal.
 * Final String and int fields with literal initialisers are compile-time constants that javac
 * copies into each class reading them, so changing one means rebuilding those readers.
 */
package com.welbefen.kit;

/**
 * Fields in MXScreenlock and MXActivityStartAnim are public static but not final, so readers fetch
 * them at run time and any assignment is seen everywhere; all other fields here are final. In
 * MXLicensedModules, MX_LICENSED_FILE_PREVIEW and MX_LICENSED_MODULES_FILE_PREVIEW hold the same
 * "file_preview" string, so either name reaches the same key.
 */
public class MXConstants {

    /**
     * 屏幕锁，解屏密码相关
     */
    public static final class MXScreenlock {

        //解屏模式KEY
        public static String PWD_SCREEN_MODE_KEY = "PWD_SCREEN_MODE_KEY";

        //自由模式，下拉状态栏会出现更改密码的快捷菜单
        //取消按钮: 隐藏/不展示
        //更改密码按钮: 展示/隐藏
        public static int PWD_SCREEN_MODE_FREE = 0;

        //强制解屏模式
        //取消按钮: 展示
        //更改密码按钮: 隐藏
        public static int PWD_SCREEN_MODE_FORCE = 1;

        //强制解屏模式+应用程序园子后台，也就是下拉状态栏不会再出现更改密码快捷菜单
        //取消按钮: 隐藏
        //更改密码按钮: 隐藏
        public static int PWD_SCREEN_MODE_BACKGROUND = 2;

        //用于控制展示的CHATLIST页
        public static String SHOW_CHAT_LIST_FLAG = "show_chat_list";

        //自动进入会话的会话id KEY
        public static String AUTO_ENTER_CHAT_ID = "auto_chat_id";
        //自动拉起应用的启动URL key
        public static String AUTO_OPEN_APP_URL = "auto_open_app_url";

        //强制解屏，进入页面展示取消按钮
        public static int PWD_SCREEN_MODE_CANCEL_ONLY = 3;
    }

    /**
     * startActivity，finishActivity的过场动画
     */
    public static final class MXActivityStartAnim {

        //默认启动页面的动画为系统默认的打开，关闭动画
        public static int ACTIVITY_START_DEFAULT = 100;

        //底部进入底部推出的进入退出动画
        public static int ACTIVITY_START_BOTTOM_TO_TOP = 101;

        //透明度渐变进入退出的动画
        public static int ACTIVITY_START_ALPHA = 102;


    }

    /**
     * APP2APP启动相关
     */
    public static final class MXAPP2APP {

        //KEY，用于判断是外部App2App启动的
        public static final String SYSTEM_START_TYPE_APP2APP = "start_type_app2app";

        //外部APP启动MX的传递类型
        public static final String SYSTEM_APP2APP_TYPE = "app2app_data_type";
    }

    /**
     * 许可证相关
     */
    public static final class MXLicensedMeta {

        //许可证MetaData前缀
        public static final String MX_LICENSED_META_PREFIX = "countAlertRoomPrefix";
        //许可证MetaData阈值
        public static final String MX_LICENSED_META_THRESHOLD = "countAlertThreshold";
        //许可证MetaData弹窗文案
        public static final String MX_LICENSED_META_MESSAGE = "countAlertMessage";
    }

    /**
     * 许可证挂羚模块的参数Key
     */
    public static final class MXLicensedModules {

        //文件预览模块License KEY
        public static final String MX_LICENSED_FILE_PREVIEW = "file_preview";
        //AppCenter模块License KEY
        public static final String MX_LICENSED_MODULES_APPSTORE = "appstore";
        //考勤模块License KEY
        public static final String MX_LICENSED_MODULES_ATTENDANCE = "attendance";
        //工咖模块License KEY
        public static final String MX_LICENSED_MODULES_CAFE = "cafe";
        //云盘模块License KEY
        public static final String MX_LICENSED_MODULES_CLOUD_DRIVE = "cloud_drive";
        //打点上班模块License KEY
        public static final String MX_LICENSED_MODULES_FENCE = "fence";
        //文件预览模块License KEY
        public static final String MX_LICENSED_MODULES_FILE_PREVIEW = "file_preview";
        //文件分享模块License KEY
        public static final String MX_LICENSED_MODULES_FILE_SHARE = "file_share";
        //Tasks模块License KEY
        public static final String MX_LICENSED_MODULES_GTASKS = "gtasks";
        //单聊模块License KEY
        public static final String MX_LICENSED_MODULES_IM = "im";
        //邮件模块License KEY
        public static final String MX_LICENSED_MODULES_MAIL = "mail";
        //MDM模块License KEY
        public static final String MX_LICENSED_MODULES_MDM = "mdm";
        //MXPP模块License KEY
        public static final String MX_LICENSED_MODULES_MXPP = "mxpp";
        //好友红包模块License KEY
        public static final String MX_LICENSED_MODULES_RED_ENVELOPE = "red_envelope";
        //跑男模块License KEY
        public static final String MX_LICENSED_MODULES_RUNNING_MAN = "running_man";
        //密信Box模块License KEY
        public static final String MX_LICENSED_MODULES_STRONGBOX = "strongbox";
        //VPN模块License KEY
        public static final String MX_LICENSED_MODULES_TUNNEL = "tunnel";
        //视频会议模块License KEY
        public static final String MX_LICENSED_MODULES_VIDEO_CHAT = "video_chat";
        //公司圈模块License KEY
        public static final String MX_LICENSED_MODULES_WORK_CIRCLE = "work_circle";
        //待办模块License KEY
        public static final String MX_LICENSED_TODO_LIST = "todolist";
    }

    /**
     * SharePreference Key值，以及定义的默认常用值
     */
    public static final class MXSharePreferenceKey {

        //sharePreference name
        public final static String MXKIT_SHARE_PREFERENCE_NAME = "MX_SHARE_PREFERENCE_COMMON";

        /*我们prefer中设计的key值*/
        //server syn time
        public static final String MXKIT_SYNC_SERVER_TIME = "SYNC_SERVER_TIME";

        //用于唯一标识登陆设备
        public static final String MXKIT_SHARE_PREFERENCE_UNIQUE_IDENTIFIER_KEY = "UNIQUE_IDENTIFIER";
        //设置默认值
        public static final String MXKIT_SHARE_PREFERENCE_UNIQUE_IDENTIFIER_DEFAULT = "NO_UNIQUE_IDENTIFIER";
    }

    /**
     * 定义的会话中，plugin中插入的keyword定义
     * 在这里定义的，不用在应用中去再次定义
     */
    public static final class MXChatPluginKey {

        //搭建话题的聊天类型
        public static final String  MXKIT_CHAT_PLUGIN_KEY_CREATE_A_TOPIC = "create_a_topic";
        //搭建分享的文档
        public static final String MXKIT_CHAT_PLUGIN_KEY_SHARE_DOCS = "mx_doc_view";

        //视频会议的插入文档
        public static final String MXKIT_CHAT_PLUGIN_KEY_VIDEO_STATUS = "chat_video_status";
        //地理位置
        public static final String MXKIT_CHAT_PLUGIN_KEY_LOCATION = "mx_location";
        //计步插件，用户插件中标识
        public static final String MXKIT_CHAT_PLUGIN_KEY_HEALTH_WALK = "walking";
        //转账
        public static final String MXKIT_CHAT_PLUGIN_KEY_TRANSFER = "mx_finance_transfer";
        //发红包的插件类型
        public static final String MXKIT_CHAT_PLUGIN_KEY_RED_PACKET = "red_packet";
        //联系人名片
        public static final String MXKIT_CHAT_PLUGIN_KEY_CONTACT_CARD = "contact_card";
        //ocu推送消息卡片
        public static final String MXKIT_CHAT_PLUGIN_KEY_OCU_CARD="ocu_card";
        //保密会话插件KEY
        public static final String MXKIT_CHAT_SECRET = "mx_chat_secret";
    }

    /**
     * sdk封装的分享SDK
     */
    public static final class Share {

        //分享统一的Action
        public static final String MXKIT_INTENT_ACTION_SHARE = "com.welbefen.intent.action.SHARE";
        //分享至会话
        public static final String MXKIT_INTENT_ACTION_SHARE_CHAT = "com.welbefen.intent.action.share.CHAT";
        //同时分享至会话和朋友圈
        public static final String MXKIT_INTENT_ACTION_SHARE_CIRCLE = "com.welbefen.intent.action.share.CIRCLE";

        //分享文件中附加的APPID信息用.权限APPID标识
        public static final String MXKIT_INTENT_SHARE_APP_ID = "com.welbefen.intent.share.APP_ID";

        //分享文件中附加的AppName信息
        public static final String MXKIT_INTENT_SHARE_APP_NAME = "com.welbefen.intent.share.APP_NAME";
        //分享中携带的
        public static final String MXKIT_INTENT_SHARE_FILE_ID = "com.welbefen.intent.share.FILE_ID";
        //分享中携带的会话ID
        public static final String MXKIT_INTENT_SHARE_CONVERSATION_ID = "com.welbefen.intent.share.CONVERSATION_ID";

        //分享中携带的ACTION
        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_TITLE = "com.welbefen.intent.action.data.share.TITLE";
        /**
         * Together with the TITLE key above, these three extras share one dotted prefix and differ
         * only in the final upper-case segment, so a reader must use the exact full string for
         * each.
         */
        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_DESCRIPTION = "com.welbefen.intent.action.data.share.DESCRIPTION";
        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_THUMBNAIL_URL = "com.welbefen.intent.action.data.share.THUMBNAIL_URL";
        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_URL = "com.welbefen.intent.action.data.share.URL";
    }

    /**
     * 云盘中的ORIGIN字段
     */
    public static final class FileOrigin {
        /**
         * These origin values are plain lower-case words; String.equals is case-sensitive, so an
         * origin stored as "Email" would match none of them.
         */
        public static final String MXKIT_FILE_ORIGIN_CONVERSATION = "conversation";
        public static final String MXKIT_FILE_ORIGIN_CIRCLE = "circle";
        /**
         * The same "email" string is MXKIT_CHAT_TYPE_EMAIL in ChatType, so a bare value cannot
         * tell an origin from a chat type without knowing which field it came from.
         */
        public static final String MXKIT_FILE_ORIGIN_EMAIL = "email";
    }

    /**
     * 会话中的分类
     */
    public static final class ChatType {
        /**
         * 单个聊天
         */
        public static final String MXKIT_CHAT_TYPE_SINGLE = "single";
        /**
         * 多人公共聊天
         */
        public static final String MXKIT_CHAT_TYPE_MUTI = "multi";

        /**
         * Each chat type value is a distinct lower-case word, so one string field can hold any of
         * them and be told apart with equals.
         */
        public static final String MXKIT_CHAT_TYPE_APP = "app";

        public static final String MXKIT_CHAT_TYPE_NOTIFICATION = "notification";

        public static final String MXKIT_CHAT_TYPE_EMAIL = "email";
        /*OCU类型*/
        public static final String MXKIT_CHAT_TYPE_OCU = "ocu";

        /**
         * Seven chat types are defined in this class, from single through custom.
         */
        public static final String MXKIT_CHAT_TYPE_CUSTOM = "custom";
    }

    /**
     * Each folder field here ends in the same suffix as one field in PluginType, APICLOUD, NATIVE,
     * WEEX and LOCAL_WEB, which is how the two classes line up by name.
     */
    public static final class PluginFolder {
        //apicloud本地应用的目录文件夹
        public static final String MXKIT_APPSTORE_PLUGIN_FOLDER_APICLOUD = "widget";

        //插件服务端下载的原生应用地址相关的存放目录
        public static final String MXKIT_APPSTORE_PLUGIN_FOLDER_NATIVE = "android";

        //插件服务端下载的weex应用地址相关的存放目录
        public static final String MXKIT_APPSTORE_PLUGIN_FOLDER_WEEX = "bundlejs";

        //插件服务端下载的本地web应用地址相关的存放目录
        public static final String MXKIT_APPSTORE_PLUGIN_FOLDER_LOCAL_WEB = "www";
    }

    /**
     * Type strings are compared as given; the APICLOUD value is mixed case while the other three
     * are lower case, so an equals check against it must keep that casing or use equalsIgnoreCase.
     */
    public static final class PluginType {
        //本地web应用类型
        public static final String MXKIT_APPSTORE_PLUGIN_TYPE_LOCAL_WEB = "html5";

        //apicloud应用类型
        public static final String MXKIT_APPSTORE_PLUGIN_TYPE_APICLOUD = "APICloud";

        //Native应用类型
        public static final String MXKIT_APPSTORE_PLUGIN_TYPE_NATIVE = "native";

        //Weex应用类型
        public static final String MXKIT_APPSTORE_PLUGIN_TYPE_WEEX = "weex";
    }

    /**
     * The folder value "appstore" is the same string as MX_LICENSED_MODULES_APPSTORE in
     * MXLicensedModules; the two are separate fields, so changing one leaves the other as it is.
     */
    public static final class APP {

        public static final String MXKIT_APPCENTER_FOLDER_NAME = "appstore";

        //Appcneter管理的插件形式的目录
        public static final String MXKIT_APPCENTER_PLUGIN_FOLDER_NAME = "plugin";

        //Appcneter管理的临时下载目录
        public static final String MXKIT_APPCENTER_DOWNLOAD_TEMP_FOLDER_NAME = "tmp";
    }

    /**
     * Type codes are the ints 1, 2 and 3; as static final literals they are inlined into callers,
     * so changing a number needs every reader rebuilt, and 0 matches none of them.
     */
    public static final class APPType {
        public static final int MXKIT_APP_TYPE_ANDROID = 1;

        public static final int MXKIT_APP_TYPE_REMOTE_WEB = 2;

        public static final int MXKIT_APP_TYPE_PLUGIN = 3;
    }

    /**
     * Where a value is used as an Intent action, sender and receiver match only on the identical
     * string; as final literals, both ends see a changed value only after both are recompiled.
     */
    public static final class BroadcastAction {

        /**
         * 主动更新部分讨论组
         */
        public static final String MXKIT_CIRCLE_PART_REFRESH = "com.welbefen.action.CIRCLE_PART_REFRESH";
        /**
         * 强制刷行应用列表
         */
        public static final String MXKIT_APPSTORE_REFRESH = "com.welbefen.appstore.refresh";
        /**
         * 避免更新时，重复刷新应用列表
         */
        public static final String MXKIT_APPSTORE_REFRESH_ISNEED_RELOAD = "com.welbefen.appstore.refresh.isNeedReoload";
        /**
         * 常用应用被编辑结束的广播
         */
        public static final String MXKIT_COMMON_APPS_FINISHED_EDITING = "com.welbefen.action.APPCENTER_COMMON_APPS_FINISH_EDITING";
        /**
         * 撤销已读
         */
        public static final String MXKIT_REVOKE_DISPATCH_UNSEEN = "com.welbefen.kit.dispatch.unread";
        /**
         * 外界进程的推送广播
         */
        public static final String MXKIT_OUTSIDE_PUSH_MESSAGE = "com.welbefen.kit.outside.push.message";
        /**
         * 结束授权是的消息接受广播
         */
        public static final String MXKIT_ACTION_FINISH_AUTH_ACTIVITY = "com.welbefen.action.FINISH_AUTH_ACTIVITY";

        //进入对应conversation页面的广播
        public static final String MXKIT_AUTO_ENTER_CHAT = "com.welbefen.conversation.autoenter";
    }

    /**
     * Key values here follow no single style, mixing lower-case snake case, upper-case strings
     * equal to the field name and one slash-prefixed path, so reference the field rather than
     * retyping the string.
     */
    public static class IntentKey {

        /**
         * The value reads "extra_send_mail_from_conversation", so searching for the field name's
         * wording in string form will not find it.
         */
        public static final String EXTRA_SEND_MESSAGE_FROM_CONVERSATION = "extra_send_mail_from_conversation";
        /**
         * The value leaves out the address part of the field name and is just
         * "extra_new_message_from".
         */
        public static final String EXTRA_NEW_MESSAGE_ADDRESS_FROM = "extra_new_message_from";

        public static final String MX_ACTIVITY_START_ANIM = "activity_start_anim";

        /**
         * 公告通知传递过来的tip
         */
        public static final String MX_COMMON_TIP_CONTENT_KEY = "tip_content";

        /**
         * 显示当前的会话ID
         */
        public static final String SHOW_CURRENT_CHAT_ID = "chat_id";

        /**
         * 显示当前的讨论组id
         */
        public static final String SHOW_CURRENT_GROUP_WORK_CIRCLE = "group_id";

        /**
         * 往外界APP内容的KEY
         */
        public static final String MXKIT_OUTSIDE_PUSH_MESSAGE_KEY = "outside_push_message_key";

        /**
         * Differs from MXKIT_OUTSIDE_PUSH_MESSAGE_KEY only by the "_body" segment, so swapping the
         * two fields still compiles but reads a different extra.
         */
        public static final String MXKIT_OUTSIDE_PUSH_MESSAGE_BODY_KEY = "outside_push_message_body_key";

        public static final String MX_PAN_CONVERSATION_FILE_ID = "pan_file_id";
        /**
         * This and the next key share the "conversation_message_add_" prefix and end in
         * "body_text" and "attachment" respectively.
         */
        public static final String MX_CONVERSATION_MESSAGE_ADD_BODYTEXT = "conversation_message_add_body_text";
        public static final String MX_CONVERSATION_MESSAGE_ADD_ATTACHMENT = "conversation_message_add_attachment";

        /**
         * 从搭建会话H5开启的会话，文件从H5中帮助保存至云盘。
         * 对于H5而言是多选项模式
         */
        public static final String MX_INTENT_ACTION_SAVE_TO_PAN = "save_to_pan";

        /*供应用内部保存到Pan用的，告知从JS打开Pan页*/
        public static final String MX_JS_OPEN_PAN = "js_open_pan";
        /*供WebView中的JS传递开启自己的LocationActivity*/
        public static final String MX_JS_START_LOCATION = "start_location_from_js";

        /**
         * 用于点击我的二维码，返回code，然后pop界面使用的
         * KEY
         */
        public static final String MXKIT_PC_LOGIN_STATUS = "mxkit_pc_login_status";

        //定义conversation的id标识
        public static final String MX_CONVERSATION_ID = "conversation_id";

        //用于关联会话id的KEY
        public static final String MX_CONVERSATION_ID_START_PAN = "conversation_id_to_start_pan";

        //表示从Docview发起的文件转发，还是J1的Pan中直接发起的。
        public static final String MX_CONVERSATION_FROM_DOCVIEW = "from_docview";

        //左下角返回是否显示未读条
        public static final String MX_CONVERSAION_SHOW_LEFT_UNREAD_COUNT = "conversation_show_left_unread_count";
        //会话是否显示超时消息
        public static final String MX_CONVERSAION_SHOW_DETAIL_MSG = "mx_conversation_show_detail_msg";

        /**
         * 定义插件展示的消息
         */
        public static final String MXKIT_PLUGIN_MESSAGE = "MXKIT_PLUGIN_MESSAGE";

        /**
         * web分享图文
         */
        public static final String MXKIT_SHARE_GRAPH = "MXKIT_WEB_SHARE_GRAPH";
        /**
         * Unlike its neighbours this value starts with "/", so any equals or substring test
         * against it must include the leading slash.
         */
        public static final String MXKIT_WEB_LAUNCH_OWA_FLAG = "/mx_owa_url";
        /**
         * Web的标题和URL
         */
        public static final String MXKIT_WEB_LAUNCH_TITLE = "MXKIT_WEB_LAUNCH_TITLE";
        /**
         * Several web launch keys here, including this one, use the field name itself as the
         * value, so field and string read the same in logs and searches.
         */
        public static final String MXKIT_WEB_LAUNCH_URL = "MXKIT_WEB_LAUNCH_URL";
        public static final String MXKIT_WEB_LAUNCH_PLUGIN_CONFIG = "MXKIT_WEB_LAUNCH_PLUGIN_CONFIG";
        public static final String MXKIT_WEB_LAUNCH_EXT_PARAMS = "MXKIT_WEB_LAUNCH_EXT_PARAMS";
        /**
         * This key breaks that pattern with the lower-case value "launch_remote_web_app".
         */
        public static final String MXKIT_LAUNCH_REMOTE_WEB_APP = "launch_remote_web_app";
        //是否需要显示自定义导航
        public static final String MXKIT_WEB_VIEW_CUSTOM_TITLE_FLAG = "MXKIT_WEB_LAUNCH_CUSTOM_TITLE_FLAG";
        /**
         * The custom-title flag just above is another exception: its value says WEB_LAUNCH where
         * its field name says WEB_VIEW.
         */
        public static final String MXKIT_WEB_APP_LAUNCH_NAME = "MXKIT_WEB_APP_LAUNCH_NAME";
        public static final String MXKIT_WEB_APP_LAUNCH_HOME_PATH = "MXKIT_WEB_APP_LAUNCH_HOME_PATH";
        public static final String MXKIT_WEB_IS_POPUP = "MXKIT_WEB_IS_POPUP";
        public static final String MXKIT_WEB_IS_SHOW_CACHE_IF_NET_ERROR = "MXKIT_WEB_IS_SHOW_CACHE_IF_NET_ERROR";


        /**
         * Private chat
         */
        public static final String MXKIT_FROM_SECRET_CHAT = "mxkit_from_secret_chat";


        //加载本地的H5页面ASSET恭
        public static final String MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS = "MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS";
        /**
         * The value equals the field name and lacks the MXKIT_ prefix of the surrounding keys.
         */
        public static final String INTENT_TAB_MENU_INFO = "INTENT_TAB_MENU_INFO";

        /**
         * The custom department key and the next one differ only by "custom_" in the value, so
         * swapping them compiles but reads the other extra.
         */
        public static final String MXKIT_CONTACT_CUSTOM_DEPART_ID = "mxkit_contact_custom_depart_id";
        public static final String MXKIT_CONTACT_DEPART_ID = "mxkit_contact_depart_id";


        /**
         * 用于邮箱问题，传递搜索邮箱搜索框
         */
        public static final String MXKIT_CONTACT_NEED_SEARCH = "mxkit_contact_need_search";
        /**
         * 用于邮箱问题，传递已选中的邮箱列表
         */
        public static final String MXKIT_CONTACT_HAD_SELECTED = "mxkit_contact_had_selected";

        /**
         * 判断接收终端是否有权限，默认值是False
         */
        public static final String MXKIT_CONTACT_JUDGE_PERMISSION = "mxkit_contact_judge_permission";

        /**
         * 为了实现设置常用，等选择常用的虚线
         */
        public static final String MXKIT_CONTACT_CUSTOM_CONTAIN_COMMON = "mxkit_contact_custom_cotain_common";

        /**
         * 作转讨论组中的约束类型
         */
        public static final String MXKIT_CONTACT_MODEL = "mxkit_contact_model";
        /**
         * 在通讯录中定制相关的部门 :定制某个部门为终点
         */
        public static final String MXKIT_CONTACT_CUSTOM_DEPAET = "mxkit_contact_custom_depart";
        /**
         * 是否需要在通讯录中选中
         */
        public static final String MXKIT_CONTACT_DEPART_SELECTABLE = "mxkit_contact_depart_selectable";

        /**
         * 个人信息保存到密信，个人信息转向
         */
        public static final String MXKIT_CONTACT_PERSON_INFO = "mxkit_contact_person_info";
        /**
         * 密信通讯录界面，传参
         */
        public static final String MXKIT_CONTACT_PARAMS = "mxkit_contact_params";
        /**
         * The select-user title key uses lower-case words with no prefix, and the next key's value
         * keeps the mixed-case "isAllDept", which String.equals matches only exactly.
         */
        public static final String SELECT_USER_TITLE = "select_user_title";
        /**
         * Writing final static instead of static final changes nothing; the field is still a
         * compile-time constant.
         */
        public final static String MXKIT_CONTACT_ISALLDEPT = "mxkit_contact_isAllDept";
    }
}
