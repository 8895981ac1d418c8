/*
 * Converts between objects and JSON text with fastjson and reads single values by key; the
 * getString and getInt helpers turn empty input, missing keys and parse errors into "" or 0.
 */
package cs.com.testbluetooth.common.tools;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

/**
 * JSon数据处理工具类
 *
 */
public class JsonTools {
	public static String object2Json(Object obj) {
	    // Null input and a serialization failure both return "", so callers cannot tell them
	    // apart.
	    if (ObjectUtils.isNullObject(obj)) {
            return "";
        }

		Log.e("--", "object="+obj.toString());
		String json = "";
		try {
			json = JSON.toJSONString(obj);
		} catch (Exception e) {
			Log.e("Exception", "" + e.getMessage());
		}
		return json;
	}

	public static Object json2Object(String json, TypeReference typeReference) {
		// Unlike the Class overload, an empty json string goes straight to the parser.
		return JSON.parseObject(json, typeReference);
	}

	public static Object json2Object(String json, Class clazz) {
        if (StringUtils.isNullString(json)) return null;
		return JSON.parseObject(json, clazz);
	}

	public static String getValueFromJson(String json, String key) {
		JSONObject object = JSON.parseObject(json);
		return object.getString(key);
	}

	/**
	 * json中key的对应值
	 */
	public static String getStringFromJson(String key, String json) {
	    if (StringUtils.isNullString(json)) {
            return "";
        }

		JSONObject object = null;
		try {
			object = JSONObject.parseObject(json);

			// A missing key, an empty json string and a parse failure all give "".
			if (object.containsKey(key)) {
				return object.getString(key);
			} else {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * json中key的对应值
	 */
	public static int getIntFromJson(String key, String json) {
        if (StringUtils.isNullString(json)) {
            return 0;
        }

		JSONObject object = null;
		try {
			object = JSONObject.parseObject(json);

			// A key holding 0 and a missing key both return 0.
			if (object.containsKey(key)) {
				return object.getIntValue(key);
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
