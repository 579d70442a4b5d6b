/*
 * Screen that shows the change-password layout and a simple title reading change password, and
 * leaves the rest to the base activity.
 */
package com.zalrevo.userend.main.user;

import com.zalrevo.userend.R;
import com.zalrevo.userend.app.BaseActivity;
import com.zalrevo.userend.util.TitleHolder;

public class ChangePasswordActivity extends BaseActivity {
    @Override
    protected void init() {
        setContentView(R.layout.act_change_password);
        super.init();
    }

    @Override
    protected void initAction() {
        TitleHolder.initSimpleTitle(this, "修改密码");
        super.initAction();
    }
}
