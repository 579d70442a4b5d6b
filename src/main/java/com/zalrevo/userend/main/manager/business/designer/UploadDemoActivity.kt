/*
 * Lets the user create a renovation case or edit one: a demoId of 0 from the launching intent
 * means create, any other value names the case to load and change. The user fills in text fields
 * and house info (returned by HouseInfoActivity), and picks a cover, floor-plan images and effect
 * images with Matisse. The two image grids hold local paths or http URLs, plus an "add" entry that
 * opens the picker. On the finish button the form is validated, local images are compressed with
 * Luban and given to UploadImageViewModel. The URLs it publishes in imgUrl trigger the create or
 * change request, which finishes with RESULT_OK on success.
 */
package com.zalrevo.userend.main.manager.business.designer

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.RenovateService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.EditRenovateDemoDetail
import com.zalrevo.userend.main.data.HouseInfo
import com.zalrevo.userend.main.data.UploadRenovateDemo
import com.zalrevo.userend.main.home.UploadImageViewModel
import com.zalrevo.userend.main.home.UploadPhotoAdapter
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.request.NetworkState
import com.zalrevo.userend.util.GlideEngine
import com.zalrevo.userend.util.NumberFormat
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.act_upload_demo.*

import top.zibin.luban.Luban

/**
 * The "add" string in both adapters is a placeholder cell, not an image. Every step that builds
 * request lists must skip or strip it.
 */
@SuppressLint("CheckResult")
class UploadDemoActivity : BaseActivity() {

  companion object {
    /**
     * Request codes for the Matisse picker and for HouseInfoActivity, matched again in
     * onActivityResult. Only this one is internal; the others are private.
     */
    internal const val CHOOSE_COVER = 100
    private const val CHOOSE_SHAPE_ICON = 200
    private const val CHOOSE_EFFECT_DRAWING = 300

    private const val EDIT_HOUSE_INFO = 400
  }

  private lateinit var viewModel: UploadImageViewModel

  private val shapeAdapter = UploadPhotoAdapter()
  private val effectAdapter = UploadPhotoAdapter()

  /**
   * Stays null until the house info screen returns a value or an edited case is loaded; isValid
   * rejects a null value, so the request builders can use !! on it.
   */
  private var houseInfo: HouseInfo? = null
  /**
   * Holds either a local file path picked this session or the http URL of an existing cover; the
   * edit path tells the two apart by the "http" prefix.
   */
  private var coverUrl: String? = null

  /**
   * Read lazily from the "id" extra; a missing extra gives 0, which selects create mode everywhere
   * below.
   */
  private val demoId: Int by lazy { intent.getIntExtra("id", 0) }

  override fun init() {
    setContentView(R.layout.act_upload_demo)

    // initAction observes this view model, so it has to be assigned before initAction runs.
    viewModel = ViewModelProviders.of(this).get(UploadImageViewModel::class.java)
    super.init()
  }

  override fun initAction() {
    TitleHolder.initSimpleTitle(this, R.string.upload_demo)

    // Fires after the uploads finish, with the remote URLs of the images; the create or change
    // request is sent only from here once images are involved.
    viewModel.imgUrl.observe(this, Observer { urls ->
      urls?.apply {
        if (!isNullOrEmpty()) {
          if (demoId == 0) {
            // The cast assumes the view model publishes an ArrayList, since refreshRequestImages
            // removes items from it.
            requestUploadDemo(urls as ArrayList<String>)
          } else {
            requestChangeDemo(urls as ArrayList<String>)
          }
        }
      }
    })
    // The progress dialog shows while the upload is LOADING and is dismissed on any other state;
    // errors are passed on each time, with a null throwable when there is none.
    viewModel.imgUrlStatus.observe(this, Observer {
      if (it == NetworkState.LOADING) {
        showProgress("上传图片中...")
      } else {
        dismissProgress()
      }

      NetworkError.error(this, it?.throwable)
    })

    iv_upload_cover.setOnClickListener(UploadDemoActivityCoverClickListener(this))

    rv_shape_icon.layoutManager = GridLayoutManager(this, 3)
    shapeAdapter.bindToRecyclerView(rv_shape_icon)
    shapeAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
      override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val url = shapeAdapter.getItem(position)
        // Only the placeholder cell opens the picker; tapping a real image does nothing.
        if (url.equals("add", ignoreCase = false)) choosePhoto(CHOOSE_SHAPE_ICON)
      }
    }
    // A child click (the item's delete control) removes the tapped entry from the grid.
    shapeAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
      override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        shapeAdapter.remove(position)
      }
    }

    rv_effect_drawing.layoutManager = GridLayoutManager(this, 3)
    effectAdapter.bindToRecyclerView(rv_effect_drawing)
    effectAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
      override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val url = effectAdapter.getItem(position)
        if (url.equals("add", ignoreCase = false)) choosePhoto(CHOOSE_EFFECT_DRAWING)
      }
    }
    effectAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
      override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        effectAdapter.remove(position)
      }
    }

    // Passes the current house info so the next screen can prefill it; the result comes back under
    // EDIT_HOUSE_INFO.
    tv_house_info.setOnClickListener {
      startActivityForResult(
          Intent(this, HouseInfoActivity::class.java)
              .putExtra("houseInfo", houseInfo), EDIT_HOUSE_INFO)
    }

    refreshChangeType()
  }

  /**
   * Picks the title and finish action by mode. Create mode starts each grid with only the
   * placeholder, while edit mode fills the form from the server.
   */
  private fun refreshChangeType() {
    if (demoId == 0) {
      titleHolder = TitleHolder.initSimpleTitle(this, "上传案例")
      titleHolder.initBtns(R.string.over, View.OnClickListener { uploadDemo() })

      shapeAdapter.setNewData(arrayListOf("add"))
      effectAdapter.setNewData(arrayListOf("add"))
    } else {
      titleHolder = TitleHolder.initSimpleTitle(this, "修改案例")
      titleHolder.initBtns(R.string.over, View.OnClickListener { changeDemo() })

      requestDemoInfo()
    }
  }

  private fun requestDemoInfo() {
    showProgress(null)
    RetrofitManager.getRetrofit().create(RenovateService::class.java)
        .editRenovateDemoDetail(demoId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
          dismissProgress()
          if (it != null) refreshUI(it)
        }, Consumer {
          dismissProgress()
          NetworkError.error(this, it)
        })
  }

  /**
   * Fills the form from a loaded case: text fields, the cover, house info built from the case and
   * its style, then both grids from the adapter's conversion of the image lists.
   */
  private fun refreshUI(demoDetail: EditRenovateDemoDetail) {
    demoDetail.decorateCase?.apply decorateCase@{
      refreshCover(coverUrl ?: "")

      et_community.setText(communityName ?: "")
      et_description.setText(designNote ?: "")
      et_house_number.setText(houseNumber ?: "")

      houseInfo = HouseInfo().apply {
        room = this@decorateCase.room
        hall = this@decorateCase.hall
        kitchen = this@decorateCase.kitchen
        toilet = this@decorateCase.toilet
        houseArea = this@decorateCase.houseArea
        // A missing style gives a dsId of 0 and a null style name.
        dsId = demoDetail.decorateStyle?.dsId ?: 0
        styleName = demoDetail.decorateStyle?.styleName
      }
    }
    refreshHouseInfo()

    shapeAdapter.setNewData(shapeAdapter.getImageData(demoDetail.housePlanImgs))
    effectAdapter.setNewData(effectAdapter.getImageData(demoDetail.renderings))
  }

  /**
   * Create mode uploads every image. The list is ordered cover, then plans, then effects, and
   * refreshRequestImages slices it by that order.
   */
  private fun uploadDemo() {
    if (isValid()) {
      val imgList = arrayListOf<String>()

      // The cover must sit at index 0; refreshRequestImages reads it from there.
      imgList.add(coverUrl ?: "")

      imgList.addAll(shapeAdapter.data)
      if (imgList.isNotEmpty()) {
        // Strips the placeholder only if it is the last entry of the grid just appended.
        if (imgList.last() == "add") imgList.removeAt(imgList.lastIndex)
      }

      imgList.addAll(effectAdapter.data)
      if (imgList.isNotEmpty()) {
        if (imgList.last() == "add") imgList.removeAt(imgList.lastIndex)
      }
      uploadImage(imgList)
    }
  }

  /**
   * Edit mode uploads only local paths (no "http" prefix); existing remote URLs are kept as they
   * are by refreshRequestImages.
   */
  private fun changeDemo() {
    if (isValid()) {
      val imgList = arrayListOf<String>()

      if (coverUrl != null && !coverUrl!!.startsWith("http")) {
        imgList.add(coverUrl!!)
      }

      // The placeholder also lacks the "http" prefix, so it is copied here and trimmed just below.
      shapeAdapter.data.forEach {
        if (!it.startsWith("http")) imgList.add(it)
      }
      if (imgList.isNotEmpty()) {
        if (imgList.last() == "add") imgList.removeAt(imgList.lastIndex)
      }

      effectAdapter.data.forEach {
        if (!it.startsWith("http")) imgList.add(it)
      }
      if (imgList.isNotEmpty()) {
        if (imgList.last() == "add") imgList.removeAt(imgList.lastIndex)
      }

      if (imgList.isNotEmpty()) {
        uploadImage(imgList)
      } else {
        // With nothing new to upload, the change is sent at once with an empty list, and every
        // image keeps its current URL.
        requestChangeDemo(arrayListOf())
      }
    }
  }

  /**
   * Checks fields in a fixed order and toasts only the first problem. The grid checks need more
   * than one item because one cell is the placeholder.
   */
  private fun isValid(): Boolean {
    if (et_community.length() <= 0) {
      ToastUtils.showShort("请填写真实小区名称")
      return false
    }

    if (et_house_number.length() <= 0) {
      ToastUtils.showShort("请填写户号")
      return false
    }

    if ((tv_house_info.length() <= 0) || (houseInfo == null)) {
      ToastUtils.showShort("请填写住宅信息")
      return false
    }

    if (TextUtils.isEmpty(coverUrl)) {
      ToastUtils.showShort("必须要有一张封面图!")
      return false
    }

    if (shapeAdapter.itemCount <= 1) {
      ToastUtils.showShort("至少要有一张户型图")
      return false
    }

    if (effectAdapter.itemCount <= 1) {
      ToastUtils.showShort("至少要有一张效果图")
      return false
    }

    if (et_description.length() <= 0) {
      ToastUtils.showShort("请描述您的装修设计")
      return false
    }

    return true
  }

  private fun refreshCover(url: String) {
    // An empty url hides the change-cover label and clears coverUrl.
    tv_change_cover.visibility = if (TextUtils.isEmpty(url)) View.GONE else View.VISIBLE
    coverUrl = url
    GlideApp.with(this)
        .load(url)
        .simpleOptions()
        .into(iv_upload_cover)
  }

  @SuppressLint("SetTextI18n")
  private fun refreshHouseInfo() {
    houseInfo?.apply {
      var info = ""
      // Counts that are null or zero are left out of the summary.
      if (room != null && room!! > 0) info += NumberFormat.formatInteger(room!!) + "室"
      if (hall != null && hall!! > 0) info += (NumberFormat.formatInteger(hall!!) + "厅")
      if (kitchen != null && kitchen!! > 0) info += (NumberFormat.formatInteger(kitchen!!) + "厨")
      if (toilet != null && toilet!! > 0) info += (NumberFormat.formatInteger(toilet!!) + "卫")

      // Shows area, room layout and style between bars, for example an area of 90 with only rooms
      // and halls set gives "90㎡|…室…厅|" followed by the style name.
      tv_house_info.text = "$houseArea㎡" + "|$info|" + "${styleName ?: ""}"
    }
  }

  /**
   * Builds the change request from the form and the uploaded URLs; null counts in houseInfo are
   * sent as 0.
   */
  private fun requestChangeDemo(imageUrl: ArrayList<String>) {
    showProgress(null)

    val renovateDemo = UploadRenovateDemo().apply {
      dcId = demoId
      communityName = et_community.text.toString()
      designNote = et_description.text.toString()
      houseNumber = et_house_number.text.toString()

      dsId = houseInfo!!.dsId
      room = houseInfo!!.room ?: 0
      hall = houseInfo!!.hall ?: 0
      kitchen = houseInfo!!.kitchen ?: 0
      toilet = houseInfo!!.toilet ?: 0
      houseArea = houseInfo!!.houseArea ?: 0
    }
    refreshRequestImages(renovateDemo, imageUrl)

    // On success it toasts, sets RESULT_OK and closes; on failure the error goes to NetworkError
    // and the screen stays open.
    RetrofitManager.getRetrofit().create(RenovateService::class.java)
        .changeRenovateDemo(UserCache.getInstance().entry.userId, demoId, renovateDemo)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
          dismissProgress()
          ToastUtils.showShort("修改案例成功")

          setResult(Activity.RESULT_OK)
          finish()
        }, Consumer {
          dismissProgress()
          NetworkError.error(this@UploadDemoActivity, it)
        })
  }

  /**
   * Same request body as the change path, but it is posted as a new case for the cached user.
   */
  private fun requestUploadDemo(imageUrl: ArrayList<String>) {
    showProgress(null)

    val renovateDemo = UploadRenovateDemo().apply {
      dcId = demoId
      communityName = et_community.text.toString()
      designNote = et_description.text.toString()
      houseNumber = et_house_number.text.toString()

      dsId = houseInfo!!.dsId
      room = houseInfo!!.room ?: 0
      hall = houseInfo!!.hall ?: 0
      kitchen = houseInfo!!.kitchen ?: 0
      toilet = houseInfo!!.toilet ?: 0
      houseArea = houseInfo!!.houseArea ?: 0
    }
    refreshRequestImages(renovateDemo, imageUrl)

    RetrofitManager.getRetrofit().create(RenovateService::class.java)
        .postRenovateDemo(UserCache.getInstance().entry.userId, renovateDemo)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
          dismissProgress()
          ToastUtils.showShort("上传案例成功")

          setResult(Activity.RESULT_OK)
          finish()
        }, Consumer {
          dismissProgress()
          NetworkError.error(this@UploadDemoActivity, it)
        })
  }

  /**
   * Maps the uploaded URLs back onto cover, plans and effects, and mutates imageUrl in place. It
   * depends on the URLs arriving in the order the files were sent.
   */
  private fun refreshRequestImages(renovateDemo: UploadRenovateDemo, imageUrl: ArrayList<String>) {
    if (demoId == 0) {
      // In create mode index 0 is always the cover, which uploadDemo put first.
      renovateDemo.coverUrl = imageUrl[0]
      imageUrl.removeAt(0)

      // Counts the real images in each grid, leaving out the placeholder.
      val planCount = shapeAdapter.data.count { it != "add" }
      val effectCount = effectAdapter.data.count { it != "add" }

      val shapeImageList = arrayListOf<String>()
      // With 2 plans and 3 effects, 5 URLs remain after the cover: plans take indices 0 to 1 (5 −
      // 3), effects take 2 to 4 (from planCount).
      for (i in 0 until (imageUrl.size - effectCount)) {
        shapeImageList.add(imageUrl[i])
      }
      renovateDemo.housePlanImgs = shapeImageList

      val effectImageList = arrayListOf<String>()
      for (i in planCount until (imageUrl.size)) {
        effectImageList.add(imageUrl[i])
      }
      renovateDemo.renderings = effectImageList
    } else {
      // A local cover was uploaded first, so its new URL is the head of the list; a remote cover
      // is sent unchanged.
      if (coverUrl != null && !coverUrl!!.startsWith("http")) {
        renovateDemo.coverUrl = imageUrl[0]
        imageUrl.removeAt(0)
      } else {
        renovateDemo.coverUrl = coverUrl
      }

      // One iterator is shared by both grids, so plans use up new URLs before effects, matching
      // the order changeDemo built.
      val newUrlIterator = imageUrl.iterator()

      val shapeImageList = arrayListOf<String>()
      shapeAdapter.data.forEach {
        if (it.startsWith("http")) {
          shapeImageList.add(it)
        } else if ((it != "add") && newUrlIterator.hasNext()) {
          shapeImageList.add(newUrlIterator.next())
        }
      }
      renovateDemo.housePlanImgs = shapeImageList

      val effectImageList = arrayListOf<String>()
      effectAdapter.data.forEach {
        if (it.startsWith("http")) {
          effectImageList.add(it)
        } else if ((it != "add") && newUrlIterator.hasNext()) {
          effectImageList.add(newUrlIterator.next())
        }
      }
      renovateDemo.renderings = effectImageList
    }
  }

  /**
   * For the grids the limit is 10 minus itemCount, since one cell is the placeholder: with only
   * "add" shown, 9 images can be picked; with 3 images plus "add", 6.
   */
  fun choosePhoto(requestCode: Int) {
    val maxSelectable: Int = when (requestCode) {
      CHOOSE_COVER -> 1
      CHOOSE_SHAPE_ICON -> (9 - shapeAdapter.itemCount + 1)
      CHOOSE_EFFECT_DRAWING -> (9 - effectAdapter.itemCount + 1)
      else -> 1
    }

    // The picker allows camera capture through a FileProvider, and the result is delivered to
    // onActivityResult under the same request code.
    Matisse.from(this)
        .choose(MimeType.ofImage())
        .countable(true)
        .maxSelectable(maxSelectable)
        .thumbnailScale(0.75f)
        .capture(true)
        .captureStrategy(CaptureStrategy(false, "com.zalrevo.business.fileProvider"))
        .theme(R.style.MatisseStyle)
        .imageEngine(GlideEngine())
        .forResult(requestCode)
  }

  @SuppressLint("CheckResult")
  private fun uploadImage(imgList: List<String>) {
    showProgress("正在处理图片...")

    // The whole list is compressed as one item on an IO thread, so one failure cancels the batch
    // and shows a toast; no upload is started then.
    Observable.just(imgList)
        .subscribeOn(Schedulers.io())
        .map { pic -> Luban.with(this@UploadDemoActivity).load(pic).get() }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
          dismissProgress()
          // The uploaded URLs come back through the imgUrl observer, not from this call.
          viewModel.requestUploadFiles(it)
        }, Consumer {
          dismissProgress()
          ToastUtils.showShort("图片处理失败")
        })
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    super.onActivityResult(requestCode, resultCode, intent)

    // Cancelled or failed results are ignored, so the form keeps its previous state.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == EDIT_HOUSE_INFO) {
        // The house info screen returns the edited HouseInfo as a Serializable extra; after it is
        // handled, the method returns before any Matisse parsing.
        houseInfo = intent?.getSerializableExtra("houseInfo") as HouseInfo?
        refreshHouseInfo()
        return
      }

      // All other request codes come from the picker, which returns local file paths.
      val list = Matisse.obtainPathResult(intent)
      if (list.isNotEmpty()) {
        when (requestCode) {
          CHOOSE_COVER -> {
            // Only the first path is used, since the cover picker allows one image.
            refreshCover(list[0] ?: "")
          }
          CHOOSE_SHAPE_ICON -> {
            // The new paths are appended to the grid's existing data.
            shapeAdapter.addData(list)
          }
          CHOOSE_EFFECT_DRAWING -> {
            effectAdapter.addData(list)
          }
        }
      }
    }
  }
}
