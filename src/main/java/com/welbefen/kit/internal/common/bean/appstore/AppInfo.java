/*
 * A serializable holder of one app center entry for the signed-in user, filled through its setters
 * and read back through the matching getters. Every accessor stores or returns the field as given,
 * with no check, copy or default. The one exception is commonUse, which starts as "Y". The list
 * fields stay null until set, so callers must treat a missing categories or apps list as null
 * rather than empty.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;
import java.util.List;

/**
 * An entry of the app center for the signed-in user (current_user_id): an app, or (type 0) a
 * category whose apps are listed in apps.
 */
public class AppInfo implements Serializable {

    /**
     * Kept fixed so that entries serialized earlier still deserialize after fields are added;
     * changing it makes those stored objects unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int oid;
    private String app_id;
    private String name;
    private int network_id;
    /**
     * Nothing here limits it to known values, so an unknown type passes through unchanged.
     */
    private int type;
    private String description;
    private String avatar_url;
    private int current_user_id;
    private int app_order;
    private boolean auth_enable;
    /** "Y" while the app is among the user's common apps (as the database's default), "N" when not. */
    private String commonUse = "Y";
    private boolean is_default_install;
    private String android_launcher;
    private String package_name;
    private String upgrade_info_url;
    private String url;
    private String version;
    private int version_code;
    /**
     * Held as an int rather than a boolean, so the exact number sent reaches the caller.
     */
    private int show_in_flipper;
    private String flipper_avatar_url;
    private String max_version_fingerprint;
    /**
     * A long, so sizes beyond the int range fit.
     */
    private long max_version_size;
    private boolean hidden;
    /**
     * Null until setCategories is called. The setter keeps the caller's list itself, so later
     * changes to that list show through getCategories.
     */
    private List<String> categories;
    private boolean intranet_enable;
    /**
     * The two network flags are independent: both may be true or both false, and nothing here
     * reconciles them.
     */
    private boolean internet_enable;
    private boolean bundled_install;
    private int depth;
    /**
     * For category entries (type 0) this names the grouped apps. It is null on any entry where it
     * was never set.
     */
    private List<String> apps;

    public void setId(int id) {
        this.id = id;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public int getApp_order() {
        return app_order;
    }

    public void setApp_order(int app_order) {
        this.app_order = app_order;
    }

    public boolean isAuth_enable() {
        return auth_enable;
    }

    public void setAuth_enable(boolean auth_enable) {
        this.auth_enable = auth_enable;
    }

    public String getCommonUse() {
        return commonUse;
    }

    /**
     * Any string, including null, is stored as given; a new object returns "Y" until this is
     * called.
     */
    public void setCommonUse(String commonUse) {
        this.commonUse = commonUse;
    }

    public boolean isIs_default_install() {
        return is_default_install;
    }

    public void setIs_default_install(boolean is_default_install) {
        this.is_default_install = is_default_install;
    }

    public String getAndroid_launcher() {
        return android_launcher;
    }

    public void setAndroid_launcher(String android_launcher) {
        this.android_launcher = android_launcher;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getUpgrade_info_url() {
        return upgrade_info_url;
    }

    public void setUpgrade_info_url(String upgrade_info_url) {
        this.upgrade_info_url = upgrade_info_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public int getShow_in_flipper() {
        return show_in_flipper;
    }

    public void setShow_in_flipper(int show_in_flipper) {
        this.show_in_flipper = show_in_flipper;
    }

    public String getFlipper_avatar_url() {
        return flipper_avatar_url;
    }

    public void setFlipper_avatar_url(String flipper_avatar_url) {
        this.flipper_avatar_url = flipper_avatar_url;
    }

    public String getMax_version_fingerprint() {
        return max_version_fingerprint;
    }

    public void setMax_version_fingerprint(String max_version_fingerprint) {
        this.max_version_fingerprint = max_version_fingerprint;
    }

    public long getMax_version_size() {
        return max_version_size;
    }

    public void setMax_version_size(long max_version_size) {
        this.max_version_size = max_version_size;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public boolean isIntranet_enable() {
        return intranet_enable;
    }

    public void setIntranet_enable(boolean intranet_enable) {
        this.intranet_enable = intranet_enable;
    }

    public boolean isInternet_enable() {
        return internet_enable;
    }

    public void setInternet_enable(boolean internet_enable) {
        this.internet_enable = internet_enable;
    }

    public boolean isBundled_install() {
        return bundled_install;
    }

    public void setBundled_install(boolean bundled_install) {
        this.bundled_install = bundled_install;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it changes this entry.
     */
    public List<String> getApps() {
        return apps;
    }

    public void setApps(List<String> apps) {
        this.apps = apps;
    }
}
