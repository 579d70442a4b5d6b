/* Stand-in for Matisse 0.5.x (com.zhihu.matisse): the picker's option chain; forResult starts MatisseActivity with the
   options as extras (see MatisseActivity.EXTRA_*). Plain stand-in (no device gallery here). */
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.Set;

public final class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private boolean countable;
    private int maxSelectable = 1;
    private float thumbnailScale = 0.5f;
    private boolean capture;
    private CaptureStrategy captureStrategy;
    private int themeId;
    private ImageEngine imageEngine;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    /**
     * No range check here; the library rejects a value below one with IllegalArgumentException.
     */
    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        this.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        this.capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator theme(int themeId) {
        this.themeId = themeId;
        return this;
    }

    /** Kept for the shape of the API: this stand-in shows no thumbnails. */
    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(matisse.getActivity(), MatisseActivity.class);
        ArrayList<String> types = new ArrayList<>();
        if (mimeTypes != null) {
            for (MimeType t : mimeTypes) {
                types.add(t.toString());
            }
        }
        intent.putStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES, types);
        intent.putExtra(MatisseActivity.EXTRA_COUNTABLE, countable);
        intent.putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable);
        intent.putExtra(MatisseActivity.EXTRA_THUMBNAIL_SCALE, thumbnailScale);
        intent.putExtra(MatisseActivity.EXTRA_CAPTURE, capture);
        if (captureStrategy != null) {
            intent.putExtra(MatisseActivity.EXTRA_CAPTURE_AUTHORITY, captureStrategy.authority);
        }
        intent.putExtra(MatisseActivity.EXTRA_THEME, themeId);
        matisse.getActivity().startActivityForResult(intent, requestCode);
    }
}
