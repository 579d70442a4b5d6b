/* Stand-in for TinyPinyin 2.x (com.github.promeg.pinyinhelper.Pinyin): does the real work, handing
 * single characters to the served pinyin4j (first reading, upper case, no tones, ü as V).
 * toPinyin(str, separator): the words of the dictionaries given to init(..) are matched first
 * (longest match); characters that are not Chinese are kept as they are; the separator goes
 * between characters. */
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Pinyin {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private static volatile List<PinyinDict> dicts = Collections.emptyList();

    private Pinyin() { }

    public static Config newConfig() {
        return new Config();
    }

    public static void init(Config config) {
        dicts = config == null ? Collections.<PinyinDict>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(config.dicts));
    }

    public static String toPinyin(String str, String separator) {
        if (str == null || str.isEmpty()) return str;
        String sep = separator == null ? "" : separator;
        List<String> parts = new ArrayList<>();
        List<PinyinDict> current = dicts;
        int i = 0;
        while (i < str.length()) {
            String[] word = longestWord(current, str, i);
            if (word != null) {
                Collections.addAll(parts, word);
                i += word.length;
            } else {
                parts.add(toPinyin(str.charAt(i)));
                i++;
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < parts.size(); k++) {
            if (k > 0) sb.append(sep);
            sb.append(parts.get(k));
        }
        return sb.toString();
    }

    private static String toPinyin(char c) {
        try {
            String[] r = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (r != null && r.length > 0) return r[0];
        } catch (BadHanyuPinyinOutputFormatCombination ignored) {
        }
        return String.valueOf(c);
    }

    /** The pinyin of the longest dictionary word at str[from], one entry per character, or null. */
    private static String[] longestWord(List<PinyinDict> list, String str, int from) {
        String[] best = null;
        for (PinyinDict dict : list) {
            for (String w : dict.words()) {
                if (w.length() < 2 || (best != null && w.length() <= best.length)) continue;
                if (str.startsWith(w, from)) {
                    String[] py = dict.toPinyin(w);
                    if (py != null && py.length == w.length()) best = py;
                }
            }
        }
        return best;
    }

    public static final class Config {
        private final List<PinyinDict> dicts = new ArrayList<>();

        private Config() { }

        public Config with(PinyinDict dict) {
            if (dict != null) dicts.add(dict);
            return this;
        }
    }
}
