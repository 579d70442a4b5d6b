package com.zalrevo.userend;

import android.os.Looper;

import com.zalrevo.userend.main.login.FirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as its launcher does (the Application, then FirstActivity), prints what the
 * first screen shows and saves a screenshot to app/target/screenshots/first.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Prints the running Application class, the first screen's texts and the path of its
     * screenshot.
     */
    @Test
    public void start() throws Exception {
        // setup() runs the activity through create, start, post-create and resume, as a launch
        // does.
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Runs the tasks already posted to the main looper, so the texts and screenshot include
        // work the first screen posted while starting.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getSimpleName() + "\n" + Screens.texts(activity.getWindow().getDecorView()));
        System.out.println("Screenshot: " + Screens.save(activity, "first").getAbsolutePath());
    }
}
