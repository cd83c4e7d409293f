/*
 * Holds many string, int and Boolean values as mutable properties, nearly all with a getter and
 * setter, and uses fastjson annotations to shape how it is written to JSON. Every int field starts
 * at -101, so an unset value is not confused with 0, and getSize returns the same -101 when no
 * array is held. It can also wrap a JSONArray given to its constructor: getSize reports the
 * array's length, and reSetJSONArray builds a new array of the elements whose index maps to 0.
 * Fields and accessors are interleaved in no fixed order.
 */
package quadaVan;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;

/**
 * 回传数据解析
 */
public class AnalysisData {

    /**
     * 考勤模块
     */
    private String cc;//.net的高管抄送
    /**
     * Boxed Boolean, so it starts as null and getIswork can return null, while the primitive flag
     * further down starts as false.
     */
    private Boolean iswork;
    private String checktype;
    /**
     * Like every int field in this class, it starts at -101 rather than Java's default 0, so a
     * value that was never set can be told apart from a real 0. fastjson writes primitive ints
     * even when unset, so -101 appears in output unless the field is excluded.
     */
    private int isrange = -101;//考勤范围
    private int issection = -101;
    /**
     * Also starts at -101; no method in this class reads it, so it is only stored and returned.
     */
    private int isAllowMutClock = -101;//是否允许重复打卡，设置上下班无效
    private String kqz;
    private String day;
    private String weekday;
    private String color;
    private String check;
    private String zcts;//正常认为天数
    private String wqdkcs;//外勤打卡次数
    private String qgts;//迟到认为天数
    private String sbcd;//上班迟到
    private String cqts;//出勤天数
    private String qkts;//缺勤天数
    private String xxts;//休息天数
    private String chuChaiDays;//出差天数
    private String waiChuDays;//外出天数
    private String qingJiaDays;//请假天数
    private String ztcs;//总出勤
    private String description;
    private String ptconfig;

    /**
     * The accessors for curdate appear before its declaration. Java resolves members regardless of
     * order, and the same holds for sxb, site, pageIndex, pageSize, jd, wd, orderNumb and
     * meetingno.
     */
    public String getCurdate() {
        return curdate;
    }

    public void setCurdate(String curdate) {
        this.curdate = curdate;
    }

    private String curdate;
    private String averWorkTimes;//平均工作时长
    private String workTimes;//上午打开时间或下午上班时间

    private String noonTime;//上午打卡时间或下午打开时间
    /**
     * Primitive, so isFlag never returns null and returns false until setFlag is called; the
     * is-prefixed getter makes the bean property name flag.
     */
    private boolean flag;//true--可考勤  false--不可考勤

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 企业参数
     */
    private int isAutoClock = -101;
    /**
     * enddate and begindate are plain strings, and no date format is checked anywhere in this
     * class.
     */
    private String enddate;
    private String begindate;

    /**
     * 个人中心
     */
    private String UserCode;//用户编码
    private String RecordState;
    private String RecordLocationMac;
    private String RecordLocationLat;
    private String RecordLocationLng;
    private String RecordType;
    private String RecordDate;
    private String RecordTime;
    private String data;//考勤数据

    private String TeamName;//部门
    private String type;
    private String state;
    private String userid;
    private String mac;

    /**
     * 地图打卡
     */
    private String status;
    private String sso_token;
    private String mx_sso_token;
    private String userimage;
    private String username;
    private String loginname;
    private String app_id;
    private String url;

    private String WIFIMac;//当前wifi mac
    private String wifiName;//当前wifi 名称
    private String PtTmCode;
    private String PtType;
    private String IdCardNo;
    private String MobilePhone;
    private String Name;//姓名
    private String PtName;//考勤点名称
    private String isWorkDay;//1代表是，2代表其他
    private String PtDistance;//考勤点和用户距离
    private String attStatusName;//考勤状态类型(迟到、早退)
    /**
     * Both are declared in one statement as Strings; the longitude accessors sit near the top of
     * the class and the latitude ones much further down.
     */
    private String PtLocationLat, PtLocationLng;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getAverWorkTimes() {
        return averWorkTimes;
    }

    public void setAverWorkTimes(String averWorkTimes) {
        this.averWorkTimes = averWorkTimes;
    }

    /**
     * Returns sxb, which is declared just after this pair and stays null until setSxb is called.
     */
    public String getSxb() {
        return sxb;
    }

    public void setSxb(String sxb) {
        this.sxb = sxb;
    }

    private String sxb;


    private String markedTexts;//鹰眼打点类型id
    private String title;//鹰眼打点类型名称
    private String id;//考勤点id
    private String gridVText01;
    private String gridVText02;
    /**
     * serialize = false makes fastjson leave availFlag out when writing JSON. Only serialization
     * is turned off, so parsing can still fill it, and the getter and setter still work for Java
     * code.
     */
    @JSONField(serialize = false)
    private int availFlag = -101;
    private String ErrorMsg;//提交信息
    /**
     * Also kept out of JSON output and defaulting to -101; the values in the trailing note are not
     * checked or enforced anywhere here.
     */
    @JSONField(serialize = false)
    private int gridPicRecId = -101;//防伪码类型：11,12,13
    private String photo;
    /**
     * Same as availFlag: excluded from JSON output and starts at -101.
     */
    @JSONField(serialize = false)
    private int msgTypeId = -101;

    /**
     * 登录参数
     */
    private String password;

    /**
     * Package-private, with no getter or setter; only the array constructor assigns it, and it
     * stays null after the no-argument constructor.
     */
    JSONArray jsonarry;
    String tmp;//临时字段

    /**
     * Leaves jsonarry null, so getSize returns -101 and reSetJSONArray would throw
     * NullPointerException at jsonarry.size(); values go in through the setters.
     */
    public AnalysisData() {
    }

    /**
     * Stores the reference it is given. getSize and reSetJSONArray then work on that array, and
     * any later change made to it through another reference is seen by both.
     */
    public AnalysisData(JSONArray jsonarry) {
        this.jsonarry = jsonarry;
    }

    /**
     * Walks jsonarry by index and keeps element i only when map has the key i as a string and that
     * value reads as the integer 0; order is kept. Example: array [a, b, c] with map {"0": 0, "1":
     * 1, "2": "0"} gives [a, c], and a map with none of those keys gives an empty array. jsonarry
     * must be non-null, so the array constructor has to have been used.
     */
    public JSONArray reSetJSONArray(HashMap<String, Object> map) {
        JSONArray reJsonarry = new JSONArray();
        for (int i = 0; i < jsonarry.size(); i++) {
            // Keys must be decimal index strings such as "0" or "12"; a missing key or a null
            // value skips that element.
            if (map.get(i + "") != null) {
                // The value is turned into text and then parsed, so 0, 0L and "0" all keep the
                // element and "1" drops it, while "abc" or 0.0 throws NumberFormatException and
                // ends the whole call.
                if (Integer.parseInt(map.get(i + "") + "") == 0) {
                    reJsonarry.add(jsonarry.get(i));
                }
            }
        }
        // A new array no longer than jsonarry; jsonarry itself is left unchanged.
        return reJsonarry;
    }


    /**
     * Excluded from JSON output, so the array length does not appear as a size property.
     */
    @JSONField(serialize = false)
    public int getSize() {
        // -101 means no array was ever given, unlike 0, which means an empty array was given.
        if (jsonarry == null) {
            return -101;
        } else {
            return jsonarry.size();
        }
    }

    /**
     * id and the other String properties default to null, and fastjson's default writing skips
     * null values, so unset strings do not appear in output.
     */
    public String getId() {
        return id;
    }

    public String getBegindate() {
        return begindate;
    }

    public void setId(String id) {
        this.id = id;
    }

    // 经度
    public String getPtLocationLng() {
        return PtLocationLng;
    }

    /**
     * The parameter has the field's exact name, so the this. qualifier is what reaches the field;
     * without it the parameter would be assigned to itself.
     */
    public void setPtLocationLng(String PtLocationLng) {
        this.PtLocationLng = PtLocationLng;
    }

    public void setBegindate(String begindate) {
        this.begindate = begindate;
    }

    public String getName() {
        return Name;
    }

    /**
     * The parameter differs from the field Name only in case, so the bare assignment reaches the
     * field; naming the parameter Name would turn it into a self-assignment. The same pattern
     * holds in the other setters for capitalised fields.
     */
    public void setName(String name) {
        Name = name;
    }

    public String getIdCardNo() {
        return IdCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        IdCardNo = idCardNo;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    /**
     * 考勤模块方法
     * PtName
     */

    public String getPtName() {
        return PtName;
    }

    /**
     * Returns -101 until setOrderNumb is called.
     */
    public int getOrderNumb() {
        return orderNumb;
    }

    /**
     * An int, unlike most properties here, so it is written to JSON even when unset.
     */
    private int orderNumb = -101;    //排序

    public void setPtName(String ptName) {
        PtName = ptName;
    }

    public void setOrderNumb(int orderNumb) {
        this.orderNumb = orderNumb;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getMarkedTexts() {
        return markedTexts;
    }

    public void setMarkedTexts(String markedTexts) {
        this.markedTexts = markedTexts;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * The field and getter keep the all-caps prefix WIFIMac, which is a separate property from the
     * lower-case wifiName.
     */
    public String getWIFIMac() {
        return WIFIMac;
    }

    public void setWIFIMac(String WIFIMac) {
        this.WIFIMac = WIFIMac;
    }

    public String getGridVText01() {
        return gridVText01;
    }

    public void setGridVText01(String gridVText01) {
        this.gridVText01 = gridVText01;
    }

    public String getGridVText02() {
        return gridVText02;
    }

    public void setGridVText02(String gridVText02) {
        this.gridVText02 = gridVText02;
    }

    /**
     * Returns the stored value even though the field is hidden from JSON output.
     */
    public int getGridPicRecId() {
        return gridPicRecId;
    }

    public void setGridPicRecId(int gridPicRecId) {
        this.gridPicRecId = gridPicRecId;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    /**
     * Declared between its accessors and the next property, like several others in this class.
     */
    private String site;

    public int getMsgTypeId() {
        return msgTypeId;
    }

    public void setMsgTypeId(int msgTypeId) {
        this.msgTypeId = msgTypeId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    /**
     * pageIndex and pageSize are Strings, so no numeric value or range is checked when they are
     * set.
     */
    public String getPageIndex() {
        return pageIndex;
    }

    private String pageIndex;

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    private String pageSize;

    /**
     * Returns -101 until setAvailFlag is called; the annotation only affects JSON output, not this
     * getter.
     */
    public int getAvailFlag() {
        return availFlag;
    }

    public void setAvailFlag(int availFlag) {
        this.availFlag = availFlag;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    /**
     * The parameter errorMsg differs from the field ErrorMsg only in case, so this plain
     * assignment sets the field.
     */
    public void setErrorMsg(String errorMsg) {
        ErrorMsg = errorMsg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIsWorkDay() {
        return isWorkDay;
    }

    public void setIsWorkDay(String isWorkDay) {
        this.isWorkDay = isWorkDay;
    }

    public String getPtLocationLat() {
        return PtLocationLat;
    }

    public void setPtLocationLat(String ptLocationLat) {
        PtLocationLat = ptLocationLat;
    }

    public String getPtDistance() {
        return PtDistance;
    }

    public void setPtDistance(String ptDistance) {
        PtDistance = ptDistance;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getAttStatusName() {
        return attStatusName;
    }

    public void setAttStatusName(String attStatusName) {
        this.attStatusName = attStatusName;
    }

    public String getRecordDate() {
        return RecordDate;
    }

    public void setRecordDate(String recordDate) {
        RecordDate = recordDate;
    }

    /**
     * data is a plain String, and nothing in this class parses it.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPtTmCode() {
        return PtTmCode;
    }

    public void setPtTmCode(String ptTmCode) {
        PtTmCode = ptTmCode;
    }

    public String getPtType() {
        return PtType;
    }

    public void setPtType(String ptType) {
        PtType = ptType;
    }

    public String getRecordTime() {
        return RecordTime;
    }

    public void setRecordTime(String recordTime) {
        RecordTime = recordTime;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * jd and wd are declared after their accessors and hold strings; both are null until set.
     */
    public String getJd() {
        return jd;
    }

    public void setJd(String jd) {
        this.jd = jd;
    }

    public String getWd() {
        return wd;
    }

    public void setWd(String wd) {
        this.wd = wd;
    }

    private String jd;
    private String wd;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserCode() {
        return UserCode;
    }

    public void setUserCode(String userCode) {
        UserCode = userCode;
    }

    public String getRecordType() {
        return RecordType;
    }

    public void setRecordType(String recordType) {
        RecordType = recordType;
    }

    public String getRecordLocationMac() {
        return RecordLocationMac;
    }

    public void setRecordLocationMac(String recordLocationMac) {
        RecordLocationMac = recordLocationMac;
    }

    public String getRecordLocationLng() {
        return RecordLocationLng;
    }

    public void setRecordLocationLng(String recordLocationLng) {
        RecordLocationLng = recordLocationLng;
    }

    public String getRecordLocationLat() {
        return RecordLocationLat;
    }

    public void setRecordLocationLat(String recordLocationLat) {
        RecordLocationLat = recordLocationLat;
    }

    public String getRecordState() {
        return RecordState;
    }

    public void setRecordState(String recordState) {
        RecordState = recordState;
    }

    public String getPtconfig() {
        return ptconfig;
    }

    public void setPtconfig(String ptconfig) {
        this.ptconfig = ptconfig;
    }

    public String getKqz() {
        return kqz;
    }

    public void setKqz(String kqz) {
        this.kqz = kqz;
    }

    public String getTeamName() {
        return TeamName;
    }

    public void setTeamName(String teamName) {
        TeamName = teamName;
    }

    public String getZcts() {
        return zcts;
    }

    public void setZcts(String zcts) {
        this.zcts = zcts;
    }

    public String getWqdkcs() {
        return wqdkcs;
    }

    public void setWqdkcs(String wqdkcs) {
        this.wqdkcs = wqdkcs;
    }

    public String getQgts() {
        return qgts;
    }

    public void setQgts(String qgts) {
        this.qgts = qgts;
    }

    public String getSbcd() {
        return sbcd;
    }

    public void setSbcd(String sbcd) {
        this.sbcd = sbcd;
    }

    public String getCqts() {
        return cqts;
    }

    public void setCqts(String cqts) {
        this.cqts = cqts;
    }

    public String getQkts() {
        return qkts;
    }

    public void setQkts(String qkts) {
        this.qkts = qkts;
    }

    public String getXxts() {
        return xxts;
    }

    public void setXxts(String xxts) {
        this.xxts = xxts;
    }

    public String getZtcs() {
        return ztcs;
    }

    public void setZtcs(String ztcs) {
        this.ztcs = ztcs;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getChuChaiDays() {
        return chuChaiDays;
    }

    public void setChuChaiDays(String chuChaiDays) {
        this.chuChaiDays = chuChaiDays;
    }

    public String getWaiChuDays() {
        return waiChuDays;
    }

    public void setWaiChuDays(String waiChuDays) {
        this.waiChuDays = waiChuDays;
    }

    public String getQingJiaDays() {
        return qingJiaDays;
    }

    public void setQingJiaDays(String qingJiaDays) {
        this.qingJiaDays = qingJiaDays;
    }

    public String getWorkTimes() {
        return workTimes;
    }

    public void setWorkTimes(String workTimes) {
        this.workTimes = workTimes;
    }

    /**
     * isAutoClock starts at -101 like the other int fields and is written to JSON even when unset.
     */
    public int getIsAutoClock() {
        return isAutoClock;
    }

    public void setIsAutoClock(int isAutoClock) {
        this.isAutoClock = isAutoClock;
    }

    /**
     * Returns a Boolean object, so a caller that unboxes it straight into a boolean throws
     * NullPointerException while it is still null.
     */
    public Boolean getIswork() {
        return iswork;
    }

    public void setIswork(Boolean iswork) {
        this.iswork = iswork;
    }

    public String getChecktype() {
        return checktype;
    }

    public void setChecktype(String checktype) {
        this.checktype = checktype;
    }

    /**
     * Returns -101 until setIsrange is called.
     */
    public int getIsrange() {
        return isrange;
    }

    public void setIsrange(int isrange) {
        this.isrange = isrange;
    }

    public int getIssection() {
        return issection;
    }

    public void setIssection(int issection) {
        this.issection = issection;
    }

    public String getNoonTime() {
        return noonTime;
    }

    public void setNoonTime(String noonTime) {
        this.noonTime = noonTime;
    }

    public int getIsAllowMutClock() {
        return isAllowMutClock;
    }

    public void setIsAllowMutClock(int isAllowMutClock) {
        this.isAllowMutClock = isAllowMutClock;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    /**
     * meetingno is declared at the very end of the class, after all other members.
     */
    public String getMeetingno() {
        return meetingno;
    }

    public void setMeetingno(String meetingno) {
        this.meetingno = meetingno;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserimage() {
        return userimage;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSso_token() {
        return sso_token;
    }

    public void setSso_token(String sso_token) {
        this.sso_token = sso_token;
    }

    public String getMx_sso_token() {
        return mx_sso_token;
    }

    public void setMx_sso_token(String mx_sso_token) {
        this.mx_sso_token = mx_sso_token;
    }

    private String meetingno;


}
