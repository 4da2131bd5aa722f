package com.belvario.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belvario.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: the backend stand-in, then the launcher, following each screen it
 * opens until one stays; prints the screens reached. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ServerProcess.ensureStarted();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("[StartApp] started " + activity.getClass().getSimpleName());
        Intent next;
        while ((next = nextScreen(activity)) != null) {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("[StartApp] opened " + activity.getClass().getSimpleName());
        }
        System.out.println("[StartApp] reached " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
    }

    private static Intent nextScreen(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(30);
        }
        return null;
    }
}
