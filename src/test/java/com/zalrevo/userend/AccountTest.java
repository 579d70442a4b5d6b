package com.zalrevo.userend;

import android.Manifest;
import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.CacheMemoryUtils;
import com.blankj.utilcode.util.SPUtils;
import com.yanzhenjie.permission.PermissionActivity;
import com.zalrevo.userend.app.cache.UserCache;
import com.zalrevo.userend.main.login.ChangePasswordActivity;
import com.zalrevo.userend.main.login.CodeFragment;
import com.zalrevo.userend.main.login.FirstActivity;
import com.zalrevo.userend.main.login.LoginActivity;
import com.zalrevo.userend.main.login.PasswrodFragment;
import com.zalrevo.userend.main.login.RegisterActivity;
import com.zalrevo.userend.main.main.MainActivity;
import com.zalrevo.userend.main.user.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 6: register, reset the password, log out, and the forced log-out when the server rejects the token. */
public class AccountTest extends AppTest {

    /**
     * The last fragment in the support manager's list is the flow's current step; null when there
     * is none.
     */
    private static Fragment top(Activity activity) {
        java.util.List<Fragment> fragments = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /**
     * Throws if the fragment has no view yet, so callers wait for getView before using this.
     */
    private static EditText edit(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** Phone, SMS code and the new password twice, as RegisterActivity and ChangePasswordActivity ask them. */
    private static void phoneCodePassword(final Activity activity, String phone, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.et_phone_number)).setText(phone);
        activity.findViewById(R.id.tv_next).performClick();
        // Waits for the code step's view as well as the fragment, because edit needs getView.
        waitFor(() -> top(activity) instanceof CodeFragment && top(activity).getView() != null);
        // The stub server keeps the last SMS code it issued for each phone.
        edit(top(activity), R.id.et_code).setText(server.lastSmsCode(phone));
        waitFor(() -> top(activity) instanceof PasswrodFragment && top(activity).getView() != null);
        edit(top(activity), R.id.et_password).setText(password);
        edit(top(activity), R.id.et_password_2).setText(password);
        top(activity).getView().findViewById(R.id.tv_next).performClick();
        // The activity finishes once the server takes the password; deliverResult later passes its
        // result back.
        waitFor(activity::isFinishing);
    }

    /**
     * Robolectric passes no results between activities, so this hands the finished screen's code
     * and data to LoginActivity's onActivityResult.
     */
    private static void deliverResult(LoginActivity login, Activity from) {
        shadowOf(login).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        // Marks version 1 as seen, so FirstActivity shows its buttons instead of the guide.
        SPUtils.getInstance().put("version_code", 1);
        // Location is granted up front, so registering asks for no permission partway through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.iv_login_new_user).performClick();
        LoginActivity login = next(first, LoginActivity.class);
        RegisterActivity register = next(login, RegisterActivity.class);
        phoneCodePassword(register, "13900000009", "abc123");
        // The new account must be in the server's users table before the login screen gets the
        // result.
        JSONObject user = (JSONObject) server.table("users").stream().filter(u -> "13900000009".equals(((JSONObject) u).getString("phone"))).findFirst().orElse(null);
        assertNotNull(user);
        deliverResult(login, register);
        waitFor(login::isFinishing);
        assertTrue(UserCache.isLogin());
        assertEquals("13900000009", UserCache.getInstance().getEntry().getPhone());
        next(login, MainActivity.class);
    }

    /** Location was refused once: register says why it asks, and looks the city up only after the user has answered. */
    @Test
    public void registerLooksUpTheCityOnlyOnceLocationIsGranted() throws Exception {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Makes the app show its rationale dialog before it asks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(location[0], true);
        // Fixed coordinates are read through these properties; the finally block clears them so
        // other tests see none.
        System.setProperty("baidu.location.lat", "31.22");
        System.setProperty("baidu.location.lng", "121.54");
        try {
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            TextView area = register.findViewById(R.id.tv_area);
            // Gives the activity time to start any lookup; once requests end, the city must still
            // be the placeholder.
            Thread.sleep(300);
            waitFor(AppTest::requestsDone);
            assertEquals("请选择城市", area.getText().toString());
            // Granted before the dialog is answered, so the check made after the answer finds it
            // granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog started PermissionActivity; reporting both permissions as granted
            // completes the request.
            next(register, PermissionActivity.class).onRequestPermissionsResult(1, location,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            // Lets delayed work run before waiting for the city.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            waitFor(() -> "上海".equals(area.getText().toString()));
        } finally {
            System.clearProperty("baidu.location.lat");
            System.clearProperty("baidu.location.lng");
            // Drops the cached location so that later tests look it up again.
            CacheMemoryUtils.getInstance().remove("cache_location");
        }
    }

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        ChangePasswordActivity change = next(login, ChangePasswordActivity.class);
        phoneCodePassword(change, "13800000001", "newpass1");
        deliverResult(login, change);
        waitFor(login::isFinishing);
        // Logged in as user 1001 of the data file, who owns this phone.
        assertEquals(1001, UserCache.getInstance().getEntry().getUserId());
    }

    @Test
    public void registerRefusesAPhoneAlreadyRegistered() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_phone_number)).setText("13800000001");
        register.findViewById(R.id.tv_next).performClick();
        // The server's refusal shows as a toast, and the code step must not open.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertFalse(top(register) instanceof CodeFragment);
    }

    @Test
    public void logOutFromSettings() throws Exception {
        login("13800000001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.login_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !UserCache.isLogin());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void rejectedTokenForcesLogOut() throws Exception {
        login("13800000001");
        // Reseeding drops the token that login got, so MainActivity's requests are rejected.
        server.reset();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !UserCache.isLogin());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
