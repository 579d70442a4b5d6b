/* Stand-in for TinyPinyin 2.x (com.github.promeg.pinyinhelper.PinyinDict): a word dictionary that
 * Pinyin.Config.with(..) takes, giving the pinyin of multi-character words (polyphones). */
package com.github.promeg.pinyinhelper;

import java.util.Set;

public interface PinyinDict {

    /** The words this dictionary knows. */
    Set<String> words();

    /** The upper-case pinyin of each character of the word, or null. */
    String[] toPinyin(String word);
}
