/*
 * Fills a popup's three-column designer grid with the activity's designer data and passes item
 * taps to a click listener holding this new adapter.
 */
package com.zalrevo.userend.main.preparation.company

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalrevo.userend.R
import com.zalrevo.userend.main.user.collection.CompanyDesignerAdapter
import com.zalrevo.userend.views.easypopup.EasyPopup

internal class CompanyInfoActivityChoseDesignerPopViewListener(val mActivity: CompanyInfoActivity) : EasyPopup.OnViewListener {

    override fun initViews(view: View, popup: EasyPopup) {
        // If the inflated popup view has no rv_designer, setup stops and no list is shown.
        val rvDesigner = view.findViewById<RecyclerView>(R.id.rv_designer)
                ?: return
        rvDesigner.layoutManager = GridLayoutManager(mActivity, 3)
        val adapter = CompanyDesignerAdapter()
        adapter.bindToRecyclerView(rvDesigner)
        // Shows the data held by the activity's own designerAdapter.
        adapter.setNewData(mActivity.designerAdapter.data)
        adapter.setOnItemClickListener(CompanyInfoActivityChoseDesignerClickListener(adapter, this))
    }


}
