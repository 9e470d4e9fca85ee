/*
 * Asks for the two calendar permissions through PermissionRequest.createActivityRequest and plays
 * the user's answer into the PermissionActivity it starts. It then checks what reaches the
 * PermissionCallback: onGranted with the granted list, or onDenied with the refused and granted
 * lists. Answer records whichever callback fires and releases a latch, which requestAnswering
 * waits on after idling the main looper.
 */
package permission3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.drataro.epermission.PermissionActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import callback.PermissionCallback;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    private static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    /**
     * onGranted sets only granted and leaves denied null, which the granted test checks; onDenied
     * sets both lists.
     */
    private static class Answer extends PermissionCallback {
        final CountDownLatch done = new CountDownLatch(1);
        List<String> granted;
        List<String> denied;

        @Override
        public void onGranted(List<String> permissions) {
            granted = permissions;
            done.countDown();
        }

        @Override
        public void onDenied(List<String> denied, List<String> granted) {
            this.denied = denied;
            this.granted = granted;
            done.countDown();
        }
    }

    /** Asks for the calendar permissions; the user answers the system prompt with the given results. */
    private Answer requestAnswering(boolean grant) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Answer answer = new Answer();
        new PermissionRequest(app, CALENDAR).createActivityRequest(answer);

        // The check runs on a worker thread, then the prompt opens in the 1-pixel activity.
        Intent prompt = null;
        // Up to 200 polls of 10 ms, about two seconds, before the assertion below fails.
        for (int i = 0; i < 200 && prompt == null; i++) {
            prompt = shadowOf(app).getNextStartedActivity();
            if (prompt == null) {
                Thread.sleep(10);
            }
        }
        assertNotNull(prompt);
        assertEquals(PermissionActivity.class.getName(), prompt.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        // The activity must have asked the system for both calendar permissions; extra permissions
        // in the request do not fail this check.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(CALENDAR)));

        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (grant) {
            // On a grant the shadow application holds the permissions as well, so a later
            // permission check agrees with the answer.
            shadowOf(app).grantPermissions(CALENDAR);
        }
        activity.onRequestPermissionsResult(1, CALENDAR, new int[]{result, result});
        // 600 ms of main-looper time runs delayed work, and then the callback gets up to 5
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(answer.done.await(5, TimeUnit.SECONDS));
        return answer;
    }

    @Test
    public void aGrantedPromptReachesOnGranted() throws Exception {
        Answer answer = requestAnswering(true);
        assertNull(answer.denied);
        assertEquals(Arrays.asList(CALENDAR), answer.granted);
    }

    @Test
    public void aRefusedPromptReachesOnDeniedWithTheRefusedPermissions() throws Exception {
        Answer answer = requestAnswering(false);
        assertEquals(Arrays.asList(CALENDAR), answer.denied);
        // The refused case reports an empty granted list, not null.
        assertTrue(answer.granted.isEmpty());
    }
}
