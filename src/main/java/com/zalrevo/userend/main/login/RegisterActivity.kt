/*
 * Registration screen that sends an SMS code request for the entered phone number and also works
 * out the user's city. Typing enables the next button at exactly 11 characters; tapping it calls
 * smsRequest and, on success, loads CodeFragment with the phone number. In parallel, a one-shot
 * Baidu location fix (or a cached one) is sent to getLocationInfo. The resulting CityInfo is shown
 * in tv_area and stored on this activity's own intent under "locationCity". A city picked in
 * ChoseCityActivity overwrites both.
 */
package com.zalrevo.userend.main.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.util.CacheMemoryUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.CommonService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.BaseApplication
import com.zalrevo.userend.app.SimpleTitleWebActivity
import com.zalrevo.userend.main.data.CityInfo
import com.zalrevo.userend.main.preparation.ChoseCityActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.AppendTagInfoUtil
import com.zalrevo.userend.util.PermissionRequestSimple
import com.zalrevo.userend.util.RetrofitManager
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.Permission

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RegisterActivity : BaseActivity(){

    override fun init() {
        setContentView(R.layout.act_register_phone)
        super.init()
    }


    /**
     * Built with the application context. initLocation configures it, and it is started only from
     * the permission-granted callback.
     */
    private val locationClient = LocationClient(BaseApplication.getInstance())
    private var locationCity :CityInfo? = null
    /**
     * Fix used by requestLocation. While null, both coordinates are sent as "1".
     */
    private var bdLocation : BDLocation? = null
    private var locationDisposable : Disposable? = null
    /**
     * A null location is ignored. A GPS, offline or network fix is cached in memory under
     * "cache_location", stops the client and triggers the lookup. Any other result type reuses the
     * cached fix, which may be absent, and still triggers the lookup.
     */
    private val locationListener  = object : BDAbstractLocationListener(){
        override fun onReceiveLocation(location: BDLocation?) {
            if(location == null)
                return
            when(location.locType){
                BDLocation.TypeGpsLocation ,BDLocation.TypeOffLineLocation,BDLocation.TypeNetWorkLocation ->{
                    bdLocation = location
                    CacheMemoryUtils.getInstance().put("cache_location",location)
                    locationClient.stop()
                    requestLocation()
                }
                else->{
                   // With nothing cached this sets bdLocation to null, so the lookup sends the "1"
                   // coordinates.
                   bdLocation = CacheMemoryUtils.getInstance().get("cache_location")
                    requestLocation()
                }
            }
        }
    }

    override fun initAction() {

        initNoticeText()

        findViewById<AppCompatEditText>(R.id.et_phone_number).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows only while the field holds text.
                findViewById<ImageView>(R.id.iv_clean_phone).visibility = if(!TextUtils.isEmpty(s)){
                    View.VISIBLE
                }else{
                    View.GONE
                }
                // isSelected serves as the enabled flag. Any 11 characters select it, for example
                // "13800000000"; 10 or 12 characters clear it.
                findViewById<TextView>(R.id.tv_next).isSelected = if(s != null && s.length == 11) true else false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<TextView>(R.id.back).setOnClickListener{
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_clean_phone).setOnClickListener{
            findViewById<AppCompatEditText>(R.id.et_phone_number).setText("")
        }
        // Location updates are stopped before the picker opens. Request code 100 is the one
        // onActivityResult checks.
        findViewById<TextView>(R.id.tv_area).setOnClickListener{
            locationClient.stop()
            startActivityForResult(Intent(this,ChoseCityActivity::class.java)
                    .putExtra("appendCity",false),100)

        }

        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            val et = findViewById<TextView>(R.id.tv_next)
            // Taps do nothing until the 11-character rule has selected the button.
            if(et.isSelected){
                val phone = findViewById<AppCompatEditText>(R.id.et_phone_number)
                // The sent value is trimmed, although the 11-character check counted the untrimmed
                // text.
                val phoneStr = phone.text.toString().trim()
                showProgress()
                // Both outcomes dismiss the progress shown above. Failures go to NetworkError;
                // success mounts CodeFragment in fl_content with "phone" as its argument.
                RetrofitManager.retrofit.create(CommonService::class.java)
                        .smsRequest(mapOf(Pair("phone",phoneStr),Pair("opeType","1")))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            dismissProgress()
                            loadRootFragment(R.id.fl_content, CodeFragment().apply {
                                arguments = Bundle().apply {
                                    putString("phone",phoneStr)
                                }
                            })
                        }
                                ,{
                                    dismissProgress()
                                    NetworkError.error(this,it)
                                })
            }
        }
        // Options and the listener must be set before the permission callback can start the
        // client.
        initLocation()

        // If permission is granted, locating starts. If it is denied, the lookup runs at once,
        // with the cached fix or with "1" coordinates when bdLocation is null.
        PermissionRequestSimple.requestPermission(this,Action {
            locationClient.start()
        },Action{ requestLocation() },Permission.Group.LOCATION)

    }

    private fun initLocation(){
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.coorType = "bd09ll" //可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        option.setScanSpan(0) //可选，默认0，即仅定位一次，设置发起定位请求的间隔，需要大于等于1000ms才是有效的
        option.isOpenGps = true //可选，默认false,设置是否使用gps
        option.setIsNeedAddress(true) //可选，设置是否需要地址信息，默认不需要
        option.setEnableSimulateGps(false)
        locationClient.setLocOption(option)
        // Every fix, successful or not, reaches locationListener.
        locationClient.registerLocationListener(locationListener)
    }

    @SuppressLint("CheckResult")
    private fun requestLocation(){
        // Coordinates are sent as strings, longitude first.
        locationDisposable = RetrofitManager.retrofit.create(CommonService::class.java)
                .getLocationInfo(bdLocation?.longitude?.toString() ?:"1"
                        ,bdLocation?.latitude?.toString()?:"1")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    locationCity = it
                    // Writing to the activity's own intent lets later readers of getIntent see the
                    // city. onActivityResult uses the same key, so whichever of the two completes
                    // last wins.
                    intent.putExtra("locationCity",locationCity)
                    findViewById<TextView>(R.id.tv_area).text = AppendTagInfoUtil.dropAddressInfo(it.firstCityName)

                },{
                    NetworkError.error(this,it)
                })
    }

    /**
     * Turns the notice text into two orange, non-underlined links. The offsets are fixed:
     * characters 10–13 and 15–18, with each end excluded. The layout text must keep those
     * positions, and text shorter than 19 characters makes setSpan throw
     * IndexOutOfBoundsException.
     */
    private fun initNoticeText(){
        val noticeTv = findViewById<TextView>(R.id.tv_notice)
        val res = noticeTv.text
        val spannableString = SpannableString(res)
        // The first link opens the item web page in SimpleTitleWebActivity.
        val clickSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View?) {
                startActivity(Intent(this@RegisterActivity,SimpleTitleWebActivity::class.java)
                        .putExtra("url", "https://web.app-host.example/web/item/index.html"))
            }

            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds!!.color = ContextCompat.getColor(this@RegisterActivity,R.color.orange)//设置颜色
                ds.isUnderlineText = false//取消掉下划线
            }
        }
        // The second link opens the same page with the pact=personal_privacy_item query.
        val clickSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View?) {
                startActivity(Intent(this@RegisterActivity,SimpleTitleWebActivity::class.java)
                        .putExtra("url", "https://web.app-host.example/web/item/index.html?pact=personal_privacy_item"))
            }

            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds!!.color = ContextCompat.getColor(this@RegisterActivity,R.color.orange)//设置颜色
                ds.isUnderlineText = false//取消掉下划线
            }
        }

        spannableString.setSpan(clickSpan1,10,14,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(clickSpan2,15,19,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.tv_notice).text = spannableString
        // ClickableSpan taps are delivered only when LinkMovementMethod is set.
        findViewById<TextView>(R.id.tv_notice).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Any fragment back-stack entry is popped first. With none left, the keyboard is hidden and
     * the screen closes.
     */
    override fun onBackPressedSupport() {
        if(supportFragmentManager.backStackEntryCount > 0){
            pop()
        }else{
            hideSoftWindow()
            finish()
        }
    }

    /**
     * Stops locating and disposes the last lookup, so its callbacks no longer update views after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        locationClient.stop()
        locationDisposable?.dispose()
    }

    /**
     * Acts only on request 100 with RESULT_OK and non-null data; a missing "cityInfo" extra is
     * ignored. The chosen city replaces both the tv_area text and the intent's "locationCity".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 100){
            if(resultCode == Activity.RESULT_OK && data != null){
                data.getParcelableExtra<CityInfo>("cityInfo")?.let {
                    findViewById<TextView>(R.id.tv_area).text = AppendTagInfoUtil.dropAddressInfo(it.firstCityName)
                    intent.putExtra("locationCity",it)
                }
            }
        }

    }
}
