package com.zalrevo.userend.main

import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.ActivityUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.login.FirstActivity
import com.zalrevo.userend.main.main.MainActivity

import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity() {

    private val views = ArrayList<View>()

    private val backgroundIds = intArrayOf(
            R.drawable.guide_1,
            R.drawable.guide_2,
            R.drawable.guide_3)

    override fun initView() {
        super.initView()
        setContentView(R.layout.activity_guide)

        initWelcomes()
    }

    override fun initAction() {
        viewpager.adapter = MyPagerAdapter()
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                select = position
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }


    private var select = 0

    /**
     * init welcome images
     */
    private fun initWelcomes() {

        val inflater = LayoutInflater.from(this)

        for (i in 0 until backgroundIds.size) {

            val view = inflater.inflate(R.layout.item_firststart, null)
            val imageView = view.findViewById<View>(R.id.background) as ImageView
            imageView.setImageResource(backgroundIds[i])
            views.add(view)

        }
        // the last page closes the guide
        views[backgroundIds.size - 1].setOnClickListener {
            if (UserCache.isLogin()) {
                ActivityUtils.finishActivity(FirstActivity::class.java)
                startActivity(Intent(this, MainActivity::class.java))
            }
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    inner class MyPagerAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return views.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: View, position: Int): Any {
            (container as ViewPager).addView(views[position])
            return views[position]
        }

        override fun destroyItem(container: View, position: Int, `object`: Any) {
            (container as ViewPager).removeView(views[position])
        }

    }

}
