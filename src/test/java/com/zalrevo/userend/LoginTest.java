package com.zalrevo.userend;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrevo.userend.app.cache.UserCache;
import com.zalrevo.userend.main.login.FirstActivity;
import com.zalrevo.userend.main.login.LoginActivity;
import com.zalrevo.userend.main.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: log in from FirstActivity with phone and password, or with an SMS code; the server's errors show. */
public class LoginTest extends AppTest {

    /**
     * Reaches login the way a user does, getting past the guide by marking version 1 as seen.
     */
    private LoginActivity openLogin() {
        com.blankj.utilcode.util.SPUtils.getInstance().put("version_code", 1);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.iv_login_btn).performClick();
        return next(first, LoginActivity.class);
    }

    private static String error(LoginActivity login) {
        TextView error = login.findViewById(R.id.tv_error);
        // A hidden error reads as empty, so old text left in the view doesn't count.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    @Test
    public void passwordLogInOpensMain() throws Exception {
        final LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
        assertTrue(UserCache.isLogin());
        assertEquals(1001, UserCache.getInstance().getEntry().getUserId());
    }

    @Test
    public void wrongPasswordAndEmptyPhoneShowErrors() throws Exception {
        final LoginActivity login = openLogin();
        // An empty phone is caught before any request, so its error shows at once without waiting.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(login.getString(R.string.input_right_phone), error(login));
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        login.findViewById(R.id.tv_login).performClick();
        // Waits for a different error, the server's answer to the wrong password.
        waitFor(() -> !error(login).isEmpty() && !error(login).equals(login.getString(R.string.input_right_phone)));
        assertFalse(UserCache.isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void smsCodeLogIn() throws Exception {
        final LoginActivity login = openLogin();
        // Switches to the code form, where et_code is used instead of the password.
        login.findViewById(R.id.tv_switch).performClick();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000002");
        login.findViewById(R.id.tv_get_code).performClick();
        // The code is issued by a request, so this waits until the server has one.
        waitFor(() -> server.lastSmsCode("13800000002") != null);
        ((EditText) login.findViewById(R.id.et_code)).setText(server.lastSmsCode("13800000002"));
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        // Logged in as user 1002 of the data file, who owns this phone.
        assertEquals(1002, UserCache.getInstance().getEntry().getUserId());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
