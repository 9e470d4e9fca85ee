/*
 * Takes the classified result of an ActivityRequest from PermissionRequest.handleResult. It logs
 * the outcome for the permissions that were actually sent to the system, then forwards the result
 * to the ActivityRequest's callback when one is set.
 */
package permission3;

import java.util.List;

import callback.PermissionCallback;
import util.PermissionLogger;

public class ActivityRequestCallback extends PermissionCallback {

    private final ActivityRequest activityRequest;

    public ActivityRequestCallback(ActivityRequest activityRequest) {
        this.activityRequest = activityRequest;
    }

    @Override
    public void onResult(List<String> granted, List<String> ungranted) {
        // handleResult passes its not-granted list first and its granted list second. Only entries
        // also in rationalePermissions are logged, and nothing is logged if start() never stored
        // that list.
        if (activityRequest.rationalePermissions != null) {
            for (String item : granted) {
                if (activityRequest.rationalePermissions.contains(item)) {
                    PermissionLogger.logRationale(ActivityRequest.getCheckContext(activityRequest), item);
                }
            }
            for (String item : ungranted) {
                if (activityRequest.rationalePermissions.contains(item)) {
                    PermissionLogger.logRefused(ActivityRequest.getLogContext(activityRequest), item);
                }
            }
        }
        if (ActivityRequest.getGrantedCallback(activityRequest) != null) {
            ActivityRequest.getFinalCallback(activityRequest).onResult(granted, ungranted);
        }
    }

    @Override
    public void onGranted(List<String> permissions) {
        if (activityRequest.rationalePermissions != null) {
            // Every permission that was sent to the system is logged here, whatever list is
            // received.
            for (String item : activityRequest.rationalePermissions) {
                PermissionLogger.logRationale(ActivityRequest.getCheckContext(activityRequest), item);
            }
        }
        if (ActivityRequest.getRetryCallback(activityRequest) != null) {
            ActivityRequest.getDoneCallback(activityRequest).onGranted(permissions);
        }
    }
}
