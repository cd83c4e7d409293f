package com.welbefen.kit.internal.common.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON helpers of the kit.
 */
public class JsonUtils {

    /** The object as JSON text. */
    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
