package com.garvitor.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

public class JsonUtils {

  /**
   * 组合Json数据.
   * 相当于把把addJObjStr的数据追加到srcJObjStr中去,最后的格式为srcJObjStr原格式+addJObjStr原格式
   *
   * @param srcJObjStr Json-String
   * @param addJObjStr Json-String
   * @return 组合后的innerJson    Json-String
   */
  public static String combineJson(String srcJObjStr, String addJObjStr) {
    // An empty or null side returns the other string unchanged, without parsing.
    if (addJObjStr == null || addJObjStr.isEmpty()) {
      return srcJObjStr;
    } else if (srcJObjStr == null || srcJObjStr.isEmpty()) {
      return addJObjStr;
    } else {
      JSONObject srcJObj = JSON.parseObject(srcJObjStr);
      JSONObject addJObj = JSON.parseObject(addJObjStr);
      combineJson(srcJObj, addJObj);
      return srcJObj.toString();
    }
  }

  /**
   * 组合Json数据.
   * 相当于把把addJObj的数据追加到srcJObj中去
   *
   * @param srcObj JSONObject
   * @param addObj JSONObject
   * @return 组合后的innerJson    JSONObject
   */
  public static JSONObject combineJson(JSONObject srcObj, JSONObject addObj) {
    // Keys in addObj overwrite keys in srcObj, and every value keeps its original type.
    Iterator<String> itKeys1 = addObj.keySet().iterator();
    while (itKeys1.hasNext()) {
      String key = itKeys1.next();
      Object value = addObj.get(key);
      srcObj.put(key, value);
    }
    return srcObj;
  }

}
