/*
 * Orders any objects by their toString text using Chinese-locale collation, and reduces the
 * collator's result to -1, 0 or 1.
 */
package com.zalrevo.userend.main.chat.link;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ChineseComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        // 按中文排序规则比较
        Collator collator = Collator.getInstance(Locale.CHINA);
        // A null argument fails here with a NullPointerException.
        if (collator.compare(o1.toString(), o2.toString()) < 0) {
            return -1;
        } else if (collator.compare(o1.toString(), o2.toString()) > 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
