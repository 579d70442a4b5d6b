/*
 * Binds group contacts with a call button. In change mode, each contact that may be changed and is
 * not the owner gets an editable remark name and a delete button. setIsChange flips the mode and
 * setOrderUserId names the owner; both rebind every row. Edits are written straight into each
 * item's newName, so the items themselves carry the edited names.
 */
package com.zalrevo.userend.main.manager.linkman

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.RenovateGroupUser

/**
 * 相关联系人：拨打；修改模式下可改备注名（写入 newName）和删除，业主除外
 */
class GroupUserAdapter : BaseQuickAdapter<RenovateGroupUser, BaseViewHolder>(R.layout.item_group_user_edit) {

    //是否处于修改模式
    var isChange = false
        private set

    //业主的用户ID
    private var ownerUserId = 0

    /** 切换修改模式 */
    fun setIsChange() {
        isChange = !isChange
        notifyDataSetChanged()
    }

    fun setOrderUserId(orderUserId: Int) {
        ownerUserId = orderUserId
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: RenovateGroupUser) {
        // A contact is the owner if the item is flagged or its id matches ownerUserId; 0 means no
        // owner id was given, so only the flag counts.
        val isOwner = item.isOwner || (ownerUserId != 0 && item.userId == ownerUserId)
        val editable = isChange && !isOwner && item.canChanged
        // On editable rows the edit box replaces the name text. Call shows only outside change
        // mode and delete only on editable rows. Clicks on both buttons go to the host's
        // item-child click listener.
        helper.setText(R.id.tv_name, (item.contactNickname ?: "") + if (isOwner) "（业主）" else "")
                .setText(R.id.tv_phone, item.phone ?: "")
                .setGone(R.id.tv_name, !editable)
                .setGone(R.id.et_name, editable)
                .setGone(R.id.call, !isChange)
                .setGone(R.id.delete, editable)
                .addOnClickListener(R.id.call)
                .addOnClickListener(R.id.delete)
        GlideApp.with(mContext).load(item.avatar).simpleAvatarOptions().into(helper.getView<ImageView>(R.id.iv_avatar))

        //输入框随行复用：先摘掉上一条数据的监听
        val nameEdit = helper.getView<EditText>(R.id.et_name)
        (nameEdit.tag as? TextWatcher)?.let { nameEdit.removeTextChangedListener(it) }
        // Rows are recycled, so the previous item's watcher, kept in the tag, is removed before
        // setText. Otherwise setText would fire it and write this row's name into the previous
        // item's newName.
        if (editable) {
            // A name edited earlier is shown again instead of the nickname.
            nameEdit.setText(item.newName ?: item.contactNickname ?: "")
            val watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    item.newName = s?.toString()?.trim()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
            // Added after setText, so filling the box does not itself set newName.
            nameEdit.addTextChangedListener(watcher)
            nameEdit.tag = watcher
        } else {
            nameEdit.tag = null
        }
    }
}
