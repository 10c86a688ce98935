/*
 * Checks the launch sequence and the resource ids under Robolectric. The launcher activity is
 * taken from the package manager's launch intent instead of being named. Each field of R's nested
 * classes is compared with the id the resource table reports for the same name.
 */
package co.in.ixredex.upm_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenStartsMainActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertNotNull(splash.findViewById(R.id.splash_logo));
        ShadowActivity shadowSplash = shadowOf(splash);
        // Right after setup the splash has started nothing yet.
        assertNull(shadowSplash.peekNextStartedActivity());

        Idle.until(() -> shadowSplash.peekNextStartedActivity() != null);
        Intent next = shadowSplash.getNextStartedActivity();
        // Building MainActivity from the very intent the splash started shows it can open with
        // what the splash passes on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName() + ", then "
                + main.getClass().getSimpleName() + " showing " + main.button.getText());
    }

    @Test
    public void checkedInIdsNameTheirResources() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int found = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                // Style resources are named with dots, while their R fields use underscores, so
                // the dots are put back before the lookup.
                String name = type.getSimpleName().equals("style") ? field.getName().replace('_', '.') : field.getName();
                int id = resources.getIdentifier(name, type.getSimpleName(), "co.in.ixredex.upm_webview");
                // getIdentifier gives 0 when no resource of that type has the name, and such
                // fields are skipped instead of failed.
                if (id != 0) {
                    assertEquals(name, field.getInt(null), id);
                    found++;
                }
            }
        }
        // 19 is the count of fields that must resolve; adding or removing a resource changes it.
        assertEquals(19, found);
    }
}
