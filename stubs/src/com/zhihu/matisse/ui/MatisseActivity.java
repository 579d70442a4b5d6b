/* Stand-in for Matisse 0.5.x (com.zhihu.matisse.ui.MatisseActivity): the gallery picker screen. Plain stand-in (no device
   gallery): it finishes at once, with RESULT_OK and the paths set in the static pickedPaths (at most maxSelectable of them,
   also as file Uris) when there are any, else with RESULT_CANCELED. Needs a manifest entry for this class. */
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_MIME_TYPES = "matisse.mime_types";
    public static final String EXTRA_COUNTABLE = "matisse.countable";
    public static final String EXTRA_MAX_SELECTABLE = "matisse.max_selectable";
    public static final String EXTRA_THUMBNAIL_SCALE = "matisse.thumbnail_scale";
    public static final String EXTRA_CAPTURE = "matisse.capture";
    public static final String EXTRA_CAPTURE_AUTHORITY = "matisse.capture_authority";
    public static final String EXTRA_THEME = "matisse.theme";

    /** The paths the "user" picks; a run or test sets (or fills) it before the picker is started. Null or empty: cancelled. */
    public static List<String> pickedPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        int max = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Uri> uris = new ArrayList<>();
        List<String> picked = pickedPaths == null ? new ArrayList<String>() : new ArrayList<>(pickedPaths);
        for (String p : picked) {
            if (paths.size() >= max) {
                break;
            }
            paths.add(p);
            uris.add(Uri.fromFile(new File(p)));
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths);
            data.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
