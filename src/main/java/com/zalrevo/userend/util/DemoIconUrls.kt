/*
 * Supplies placeholder image URLs for list items. Each category is a fixed list. Its getter maps
 * any item position onto that list by taking the remainder, so rows cycle through the same few
 * images. The lists are public mutable ArrayLists, so callers must keep each one non-empty for its
 * getter to work.
 */
package com.zalrevo.userend.util

object DemoIconUrls {
    /**
     * Five entries, so position 5 wraps back to the first.
     */
    val demoUrls = arrayListOf(
            "http://203.0.113.10/demo_01.jpg",
            "http://203.0.113.10/demo_02.jpg",
            "http://203.0.113.10/demo_03.jpg",
            "http://203.0.113.10/demo_04.jpg",
            "http://203.0.113.10/demo_05.jpg"
    )

    /**
     * Nine entries mixing two hosts; position 9 returns the first again.
     */
    val demoIconUrls = arrayListOf(
            "https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=1706194685,3391131774&fm=26&gp=0.jpg",
            "https://ss1.bdstatic.com/70cFuXSh_Q1YnxGkpoWK1HF6hhy/it/u=3109528021,1900475798&fm=26&gp=0.jpg",
            "https://ss1.bdstatic.com/70cFuXSh_Q1YnxGkpoWK1HF6hhy/it/u=1957258638,1938864461&fm=26&gp=0.jpg",
            "https://ss0.bdstatic.com/70cFuHSh_Q1YnxGkpoWK1HF6hhy/it/u=3525629458,1868518270&fm=26&gp=0.jpg",
            "https://ss2.bdstatic.com/70cFvnSh_Q1YnxGkpoWK1HF6hhy/it/u=1177614879,3628304949&fm=26&gp=0.jpg",
            "https://ss2.bdstatic.com/70cFvnSh_Q1YnxGkpoWK1HF6hhy/it/u=2338183139,889428417&fm=26&gp=0.jpg",
            "http://203.0.113.10/demo_icon_07.jpg",
            "http://203.0.113.10/demo_icon_08.jpg",
            "http://203.0.113.10/demo_icon_09.jpg"
    )

    val storeLogoUrls = arrayListOf(
            "http://203.0.113.10/store_logo_01.jpg",
            "http://203.0.113.10/store_logo_02.jpg",
            "http://203.0.113.10/store_logo_03.jpg",
            "http://203.0.113.10/store_logo_04.jpg",
            "http://203.0.113.10/store_logo_05.jpg"
    )

    /**
     * Six entries, so position 6 returns the first.
     */
    val companyLogoUrls = arrayListOf(
            "http://203.0.113.10/company_logo_01.jpg",
            "http://203.0.113.10/company_logo_02.jpg",
            "http://203.0.113.10/company_logo_03.jpg",
            "http://203.0.113.10/company_logo_04.jpg",
            "http://203.0.113.10/company_logo_05.jpg",
            "http://203.0.113.10/company_logo_06.jpg"
    )

    val materialIconUrls = arrayListOf(
            "http://203.0.113.10/material_icon_01.png",
            "http://203.0.113.10/material_icon_02.png",
            "http://203.0.113.10/material_icon_03.png",
            "http://203.0.113.10/material_icon_04.png",
            "http://203.0.113.10/material_icon_05.png",
            "http://203.0.113.10/material_icon_06.png",
            "http://203.0.113.10/material_icon_07.png",
            "http://203.0.113.10/material_icon_08.png",
            "http://203.0.113.10/material_icon_09.png"
    )

    /**
     * Position modulo size picks the entry. With the five demo URLs, position 7 gives index 2, the
     * third URL. A negative position gives a negative remainder, which is out of range, so
     * positions must be zero or more. An empty list throws on division by zero.
     */
    private fun getUrl(urls: ArrayList<String>, position: Int) =
            urls[position % urls.size]

    fun getDemoUrls(position: Int) = getUrl(demoUrls, position)
    fun getDemoIconUrls(position: Int) = getUrl(demoIconUrls, position)
    fun getStoreLogoUrls(position: Int) = getUrl(storeLogoUrls, position)
    fun getCompanyLogoUrls(position: Int) = getUrl(companyLogoUrls, position)
    fun getMaterialIconUrls(position: Int) = getUrl(materialIconUrls, position)
}
