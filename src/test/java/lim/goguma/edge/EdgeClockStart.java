/*
 * A single Robolectric run that plays the phone from end to end through EdgePhone. It prints the
 * panel and the settings preview to be read by eye and asserts nothing.
 */
package lim.goguma.edge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import lim.goguma.edge.clock.EdgePhone;

/**
 * Starts the app on a Samsung edge phone under Robolectric: the launcher opens the settings, the
 * edge host adds the panel, the clock runs a few seconds, and what both show is printed.
 * Run: mvn -B -q test -Dtest=EdgeClockStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class EdgeClockStart {

    @Test
    public void start() throws Exception {
        Context context = EdgePhone.setUp("samsung", true);
        EdgePhone.battery(85);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher activity is found through the manifest's launch intent, so the run opens
        // whatever activity the app declares as its entry.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity settings = Robolectric.buildActivity(launcher, launch).setup().get();

        EdgePhone.addPanel();
        // Advancing the main looper's clock by three seconds runs the ticks scheduled in that span
        // before anything is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        System.out.println("edge panel: " + EdgePhone.panelTime() + " | battery " + EdgePhone.panelText(R.id.battery).getText());
        System.out.println("settings preview: " + ((TextView) settings.findViewById(R.id.sub_text)).getText()
                + " | battery " + ((TextView) settings.findViewById(R.id.sub_battery)).getText());
    }
}
