/*
 * Serializable entry for a conversation menu, filled by setters, by a resource id, or from an
 * AppInfo. The avatar getter turns relative paths into full URLs on the configured server host.
 */
package com.welbefen.kit.internal.common.bean;

import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;

import java.io.Serializable;

public class ConversationMenuInfo implements Serializable {
	private static final long serialVersionUID = 4649879986335686418L;
	private int id;
	private String name;
	private String avatar_url;
	private boolean followed_by_current;
	private String type;
	private String ocuId;
	private int resId;
	private AppInfo appInfo;

	public ConversationMenuInfo(int resId){
		this.resId = resId;
	}

	public ConversationMenuInfo(){}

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

	public String getAvatar_url() {
		if (avatar_url == null || "".equals(avatar_url)){
			return avatar_url;
		} else if (avatar_url.startsWith("http")) {
			return avatar_url;
		} else {
			return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
		}
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public boolean isFollowed_by_current() {
		return followed_by_current;
	}

	public void setFollowed_by_current(boolean followed_by_current) {
		this.followed_by_current = followed_by_current;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOcuId() {
		return ocuId;
	}

	public void setOcuId(String ocuId) {
		this.ocuId = ocuId;
	}

	public int getResId() {

		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	/**
	 * info must be non-null; it overwrites name and avatar_url, preferring the flipper avatar
	 * whenever it is non-empty.
	 */
	public void setAppInfo(AppInfo info){
		appInfo = info ;
		name = appInfo.getName();
		String flipper = appInfo.getFlipper_avatar_url();
		if (!TextUtils.isEmpty(flipper)){
			avatar_url = flipper ;
		}else{
			avatar_url = appInfo.getAvatar_url();
		}
	}

	public AppInfo getAppInfo(){
		return appInfo ;
	}

}
