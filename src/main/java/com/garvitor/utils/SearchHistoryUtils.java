/*
 * Keeps a most-recent-first list of search keywords through SharedPreferencesUtils under
 * "search_history". setKeyWords removes an older copy of the keyword, trims the list, puts the
 * keyword first and saves it. getSearchHistory gives an empty list instead of null, and
 * clearHistory removes the stored list.
 */
package com.garvitor.utils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryUtils {
  public static void setKeyWords(String theKeyWords) {
    String strKey = "search_history";
    List<String> keyList = SharedPreferencesUtils.getStringList(strKey);
    if (keyList == null) {
      keyList = new ArrayList<>();
    }
    if (!keyList.isEmpty()) {
      keyList = checkHistory(keyList, theKeyWords);
    }
    keyList.add(0, theKeyWords);
    SharedPreferencesUtils.setStringList(strKey, keyList);
  }

  private static List<String> checkHistory(List<String> keyList, String theKeyWords) {
    int index = keyList.indexOf(theKeyWords);
    if (index >= 0) {
      keyList.remove(index);
    }
    // The size is counted after the repeated keyword is removed. Ten other entries are cut to the
    // first 8, so the saved list holds 9. Ten entries that include the keyword drop to 9 and
    // return to 10 once it is re-added.
    if (keyList.size() >= 10) {
      return keyList.subList(0, 8);
    } else return keyList;
  }

  public static void clearHistory() {
    SharedPreferencesUtils.removeList("search_history");
  }

  public static List<String> getSearchHistory() {
    String strKey = "search_history";
    List<String> list = SharedPreferencesUtils.getStringList(strKey);
    if (list == null) {
      list = new ArrayList<>();
    }
    return list;
  }
}
