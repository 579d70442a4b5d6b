/*
 * Welcome screen: sets its layout, then runs the base activity's shared initialisation.
 */
package com.zalrevo.userend.main;

import com.zalrevo.userend.R;
import com.zalrevo.userend.app.BaseActivity;

public class WelcomeActivity extends BaseActivity {
    @Override
    protected void init() {
        setContentView(R.layout.act_welcome);
        super.init();
    }
}
