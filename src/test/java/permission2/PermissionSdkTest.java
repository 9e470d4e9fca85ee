/*
 * Requests the location group through PermissionSdk.checkPermissionsWithCallback and catches the
 * prompt activity it starts. The test then answers the prompt and checks which permissions the
 * callback reports as granted and which as denied.
 */
package permission2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.drataro.epermission.PermissionActivity;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location request of PermissionManager.requestBasicPermissions: the prompt's answer reaches the callback. */
@RunWith(RobolectricTestRunner.class)
public class PermissionSdkTest {
    private static final String[] LOCATION = PermissionWhitelist.Group.LOCATION;

    private String[][] requestAnswering(boolean grant) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CountDownLatch done = new CountDownLatch(1);
        // A lambda cannot assign locals, so the callback writes into this two-slot array: slot 0
        // holds granted, slot 1 denied.
        String[][] result = new String[2][];
        PermissionSdk.checkPermissionsWithCallback(app, (granted, denied) -> {
            result[0] = granted;
            result[1] = denied;
            done.countDown();
        }, LOCATION.clone());

        Intent prompt = null;
        // The prompt may start later than the call, so the test polls up to 200 times at 10 ms,
        // about two seconds, before the assertion fails.
        for (int i = 0; i < 200 && prompt == null; i++) {
            prompt = shadowOf(app).getNextStartedActivity();
            if (prompt == null) {
                Thread.sleep(10);
            }
        }
        assertNotNull(prompt);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (grant) {
            // For a grant, the shadow application holds the permissions as well, so a later check
            // of their state agrees with the answer.
            shadowOf(app).grantPermissions(LOCATION);
        }
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{answer, answer});
        // Idling 600 ms of the main looper's clock runs delayed work, and then the callback gets
        // up to 5 seconds to count down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void grantedLocationReachesTheCallbackAsGranted() throws Exception {
        String[][] result = requestAnswering(true);
        assertArrayEquals(LOCATION, result[0]);
        assertNull(result[1]);
    }

    @Test
    public void refusedLocationReachesTheCallbackAsDenied() throws Exception {
        String[][] result = requestAnswering(false);
        // A refusal reports an empty granted array rather than null, while a grant reports denied
        // as null.
        assertArrayEquals(new String[0], result[0]);
        assertArrayEquals(LOCATION, result[1]);
    }
}
