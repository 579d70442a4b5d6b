/* Stand-in for Matisse 0.5.x (com.zhihu.matisse): entry to the gallery picker. Plain stand-in: forResult starts
   com.zhihu.matisse.ui.MatisseActivity, which answers with the paths a run or test put in MatisseActivity.pickedPaths;
   obtainPathResult reads them back from the result Intent. */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /** The picked file paths in a MatisseActivity result (empty when there are none). */
    public static List<String> obtainPathResult(Intent data) {
        ArrayList<String> paths = data == null ? null
                : data.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH);
        return paths == null ? new ArrayList<String>() : paths;
    }

    Activity getActivity() {
        return activity;
    }
}
