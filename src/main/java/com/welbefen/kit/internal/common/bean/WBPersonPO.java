/*
 * Serializable person record whose fields keep their raw stored form. It resolves the avatar
 * against the server host, accepts partial updates from a JSON object, and converts lists of
 * persons into ContactPeople contacts.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WBPersonPO extends AbstractPO {

	private static final long serialVersionUID = -3373373928218745169L;

	private int id;

	private String name;

	private String web_url;

	/**
	 * Kept as stored, possibly a relative path; getAvatar_url resolves it and getAvatar_urlForDB
	 * returns it raw.
	 */
	private String avatar_url;

	private String pinyin;

	private String short_pinyin;

	private int role_code;

	private int account_id;

	private boolean hidden;

	private boolean actived;

	private String cellvoice1;

	private int display_order;
	private String email;
	private String login_name;

	private String dept_name;

	private int dept_id;

	private String dept_code;

	private String api_url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public String getAvatar_url() {

		if (avatar_url != null && !"".equals(avatar_url)) {
			if (avatar_url.startsWith("http")) {
				return avatar_url;
			} else {
				if (!avatar_url.startsWith(File.separator)) {
					return MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + avatar_url;
				} else {
					return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
				}
			}
		} else
			return null;
	}

	/**
	 * Returns the unresolved value, so writing it back stores the same relative path that was
	 * read.
	 */
	public String getAvatar_urlForDB() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getShort_pinyin() {
		return short_pinyin;
	}

	public void setShort_pinyin(String short_pinyin) {
		this.short_pinyin = short_pinyin;
	}

	public int getRole_code() {
		return role_code;
	}

	public void setRole_code(int role_code) {
		this.role_code = role_code;
	}

	public int getAccount_id() {
		return account_id;
	}

	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isActived() {
		return actived;
	}

	public void setActived(boolean actived) {
		this.actived = actived;
	}

	public String getCellvoice1() {
		return cellvoice1;
	}

	public void setCellvoice1(String cellvoice1) {
		this.cellvoice1 = cellvoice1;
	}

	public String getApi_url() {
		return api_url;
	}

	public void setApi_url(String api_url) {
		this.api_url = api_url;
	}

	public int getDisplay_order() {
		return display_order;
	}

	public void setDisplay_order(int display_order) {
		this.display_order = display_order;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getDept_name() {
		return dept_name;
	}

	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}

	public int getDept_id() {
		return dept_id;
	}

	public void setDept_id(int dept_id) {
		this.dept_id = dept_id;
	}

	public String getDept_code() {
		return dept_code;
	}

	public void setDept_code(String dept_code) {
		this.dept_code = dept_code;
	}

	/**
	 * json must be non-null. Only these six keys are read, and each overwrites its field only when
	 * present and non-empty, so a blank value never clears stored data and all other fields stay
	 * as they are.
	 */
	public void updateValue(JSONObject json) {
		if (json.getString("name") != null && !"".equals(json.getString("name")))
			this.name = json.getString("name");
		if (json.getString("pinyin") != null && !"".equals(json.getString("pinyin")))
			this.pinyin = json.getString("pinyin");
		if (json.getString("short_pinyin") != null && !"".equals(json.getString("short_pinyin")))
			this.short_pinyin = json.getString("short_pinyin");
		if (json.getString("cellvoice1") != null && !"".equals(json.getString("cellvoice1")))
			this.cellvoice1 = json.getString("cellvoice1");
		if (json.getString("avatar_url") != null && !"".equals(json.getString("avatar_url")))
			this.avatar_url = json.getString("avatar_url");
		if (json.getString("login_name") != null && !"".equals(json.getString("login_name")))
			this.login_name = json.getString("login_name");
	}

	/**
	 * Builds one ContactPeople per person, in list order; the list must be non-null. The avatar
	 * passed on is the resolved URL, and cellvoice1 becomes the mobile number. web_url,
	 * short_pinyin, account_id, hidden, actived, display_order and api_url are not copied.
	 */
	public static List<IContact> parse(List<WBPersonPO> wbPersonPOs) {

		List<IContact> contacts = new ArrayList<IContact>();

		for (WBPersonPO wbPersonPO : wbPersonPOs) {

			MXLog.e("Tag", "!!!!!!!!!!!!!" + wbPersonPO.getAvatar_url());
			ContactPeople contact = new ContactPeople(IContact.ContactType.PEOPLE);

			contact.setPerson_id(wbPersonPO.getId());
			contact.setPerson_name(wbPersonPO.getName());
			contact.setAvatar_url(wbPersonPO.getAvatar_url());
			contact.setPinyin(wbPersonPO.getPinyin());
			contact.setRole_code(wbPersonPO.getRole_code());
			contact.setEmail(wbPersonPO.getEmail());
			contact.setLogin_name(wbPersonPO.getLogin_name());
			contact.setDept_id(wbPersonPO.getDept_id());
			contact.setDept_code(wbPersonPO.getDept_code());
			contact.setDept_name(wbPersonPO.getDept_name());
			contact.setMobile_number(wbPersonPO.getCellvoice1());
			contacts.add(contact);
		}

		return contacts;
	}

}
