package com.zalrevo.userend.main

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import kotlinx.android.synthetic.main.act_pager.*

/**
 * 全屏查看图片
 * "photo_url"：当前显示的图片；"photo_list"：全部图片（ArrayList<String>，可为空，为空时只显示 photo_url 一张）
 * 左右滑动切换，点击图片关闭
 */
class PagerActivity : BaseActivity() {

    private val photos = ArrayList<String>()
    private var currentIndex = 0

    override fun initDelivery() {
        val url = intent.getStringExtra("photo_url")
        val list = (intent.getSerializableExtra("photo_list") as? ArrayList<*>)?.filterIsInstance<String>()
        if (list.isNullOrEmpty()) {
            url?.let { photos.add(it) }
        } else {
            photos.addAll(list)
            currentIndex = photos.indexOf(url).coerceAtLeast(0)
        }
    }

    override fun init() {
        setContentView(R.layout.act_pager)
        isUseImmersion = false
        immersionBar = ImmersionBar.with(this)
        immersionBar.transparentStatusBar()
        immersionBar.init()
        super.init()
    }

    override fun initAction() {
        vp_photo.adapter = PhotoPagerAdapter()
        vp_photo.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                refreshIndicator(position)
            }
        })
        vp_photo.currentItem = currentIndex
        refreshIndicator(currentIndex)
    }

    private fun refreshIndicator(position: Int) {
        tv_photo_indicator.text = "${position + 1}/${photos.size}"
    }

    inner class PhotoPagerAdapter : PagerAdapter() {

        override fun getCount(): Int = photos.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context)
            imageView.setOnClickListener { finish() }
            GlideApp.with(this@PagerActivity)
                    .load(photos[position])
                    .placeholder(R.drawable.loading_image)
                    .error(R.drawable.load_error_image)
                    .into(imageView)
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
