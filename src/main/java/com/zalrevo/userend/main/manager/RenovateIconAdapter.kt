/*
 * Binds image URL strings to item views for one of three layouts, loading each through Glide. The
 * layout id given at construction decides both the per-item margin and the image transformations.
 * Tapping an item opens PagerActivity with the tapped URL and, when possible, the full URL list.
 */
package com.zalrevo.userend.main.manager

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.PagerActivity
import com.zalrevo.userend.main.data.Image
import com.zalrevo.userend.util.ScreenUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * The layout id is kept as a property because convert branches on it for every item.
 */
class RenovateIconAdapter(private val layoutId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutId) {

    init {
        setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            mContext.startActivity(Intent(mContext, PagerActivity::class.java).apply {
                putExtra("photo_url", getItem(position))
                // The list extra is added only when the backing list really is an ArrayList, so
                // the cast cannot fail; otherwise only the single URL is sent.
                if (this@RenovateIconAdapter.data is ArrayList<*>)
                    putExtra("photo_list", this@RenovateIconAdapter.data as ArrayList<String>)
            })
        })
    }

    override fun convert(helper: BaseViewHolder, item: String?) {
        if (layoutId == R.layout.item_renovate_icon_list) {
            helper.getView<View>(R.id.icon).apply {
                layoutParams.apply {
                    this as ConstraintLayout.LayoutParams
                    // Only the last item drops its right margin: with three items, positions 0 and
                    // 1 get 8dp and position 2 gets 0, so the row ends flush.
                    rightMargin = if (helper.layoutPosition == itemCount - 1) 0 else ScreenUtils.dpToPx(8)
                }
            }
        }

        GlideApp.with(mContext)
                .load(item)
                .apply(RequestOptions().apply {
                    // A failed load shows this fallback drawable.
                    error(R.drawable.load_error_image)
                    // Layouts not listed here load with no transformation.
                    when (layoutId) {
                        R.layout.item_renovate_demo_icon -> transform(CenterCrop())
                        // The image is cropped first and then given 4dp rounded corners with no
                        // margin.
                        R.layout.item_renovate_icon_list, R.layout.item_renovate_icon_list_bigger -> transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(ScreenUtils.dpToPx(4), 0)))
                    }
                })
                .into(helper.getView<ImageView>(R.id.icon))
    }

    /**
     * Null input gives null; a null imgUrl becomes an empty string, so each output URL stays at
     * the same index as its Image.
     */
    fun getImageData(images: List<Image>?): List<String>? {
        return images?.map {
            it.imgUrl ?: ""
        }
    }
}
