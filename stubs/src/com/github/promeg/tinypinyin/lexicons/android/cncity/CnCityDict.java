/* Stand-in for TinyPinyin's lexicons-android-cncity (com.github.promeg.tinypinyin.lexicons.android.
 * cncity.CnCityDict): does the real work with a small built-in word list of Chinese place names whose
 * first character reading differs from the common one (the real lexicon is a large asset file). */
package com.github.promeg.tinypinyin.lexicons.android.cncity;

import android.content.Context;

import com.github.promeg.pinyinhelper.PinyinDict;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CnCityDict implements PinyinDict {

    private static volatile CnCityDict sInstance;

    private final Map<String, String[]> map = new HashMap<>();

    private CnCityDict() {
        add("重庆", "CHONG", "QING");
        add("长沙", "CHANG", "SHA");
        add("长春", "CHANG", "CHUN");
        add("长治", "CHANG", "ZHI");
        add("厦门", "XIA", "MEN");
        add("蚌埠", "BENG", "BU");
        add("六安", "LU", "AN");
        add("番禺", "PAN", "YU");
        add("乐清", "YUE", "QING");
        add("铅山", "YAN", "SHAN");
    }

    private void add(String word, String... pinyin) {
        map.put(word, pinyin);
    }

    public static CnCityDict getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CnCityDict.class) {
                if (sInstance == null) sInstance = new CnCityDict();
            }
        }
        return sInstance;
    }

    @Override
    public Set<String> words() {
        return Collections.unmodifiableSet(map.keySet());
    }

    @Override
    public String[] toPinyin(String word) {
        String[] py = map.get(word);
        return py == null ? null : py.clone();
    }
}
