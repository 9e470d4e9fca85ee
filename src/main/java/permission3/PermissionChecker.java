/*
 * Decides whether the app really holds dangerous permissions, in two layers. checkPermissions runs
 * the platform permission check and, from API 23, the matching app-op check; below API 23 it asks
 * RomHelper about a fixed set of op names. checkPermission instead probes each resource by using
 * it: opening the camera, recording audio, reading location, phone identity and contacts, writing
 * a contact, and creating a file on external storage, with failures reported through
 * PermissionHelper. Several probes answer true when the hardware or storage is absent, so a
 * missing feature is not read as a denial.
 */
package permission3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import permission2.PermissionWhitelist;
import util.BuildChecks;
import util.PermissionHelper;
import util.RomHelper;
import app.util2.Logger;

public class PermissionChecker {
    /**
     * Returns true only if every listed permission passes. An empty array passes, while a null
     * context or array, or any null or empty name, fails.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) return false;
        // When checkRuntimeSupport is false (only possible below API 23), every permission is
        // taken as granted without checking.
        if (!PermissionUtils.checkRuntimeSupport(permissions)) return true;
        for (String permission : permissions) {
            if (TextUtils.isEmpty(permission)) return false;
            int result = context.checkPermission(permission, Process.myPid(), Process.myUid());
            Logger.debug("checkPermission:" + result + ":" + permission);
            if (result == PackageManager.PERMISSION_DENIED) return false;
            if (Build.VERSION.SDK_INT >= 23) {
                // Whitelisted permissions on builds that BuildChecks marks for skipping pass on
                // the plain check alone.
                if (BuildChecks.shouldSkipOpsCheck() && PermissionWhitelist.contains(permission))
                    continue;
                String op = AppOpsManager.permissionToOp(permission);
                // Permissions with no app-op mapping pass on the plain check alone.
                if (TextUtils.isEmpty(op)) continue;
                AppOpsManager opsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                String opPkgName = context.getPackageName();
                // Without a package name, the first package sharing this uid is used for the op
                // check, and no packages at all means failure. If there is no PackageManager, the
                // name stays null.
                if (opPkgName == null) {
                    PackageManager pm = context.getPackageManager();
                    if (pm != null) {
                        String[] pkgs = pm.getPackagesForUid(Process.myUid());
                        if (pkgs == null || pkgs.length <= 0) return false;
                        opPkgName = pkgs[0];
                    }
                }
                // With no AppOpsManager the plain result is kept. Here that result is
                // PERMISSION_GRANTED (0), which equals MODE_ALLOWED (0), so the check passes. Any
                // other mode counts as denied.
                result = (opsMgr == null) ? result : opsMgr.checkOpNoThrow(op, Process.myUid(), opPkgName);
                Logger.debug("checkOpNoThrow:" + result + ":" + permission);
                // A denied op is reported to PermissionHelper before failing.
                if (result != AppOpsManager.MODE_ALLOWED) {
                    PermissionHelper.onAppOpsDenied(context);
                    return false;
                }
                // Skips the RomHelper checks below, which apply only below API 23.
                continue;
            }
            // Below API 23, only these six permissions get an extra op check by name through
            // RomHelper; any other permission passes on the plain check.
            if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                if (!RomHelper.checkOp(context, "OP_READ_PHONE_STATE")) return false;
            } else if (Manifest.permission.CAMERA.equals(permission)) {
                if (!RomHelper.checkOp(context, "OP_CAMERA")) return false;
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                if (!RomHelper.checkOp(context, "OP_FINE_LOCATION")) return false;
            } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                if (!RomHelper.checkOp(context, "OP_COARSE_LOCATION")) return false;
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                if (!RomHelper.checkOp(context, "OP_READ_EXTERNAL_STORAGE")) return false;
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                if (!RomHelper.checkOp(context, "OP_WRITE_EXTERNAL_STORAGE")) return false;
            }
        }
        return true;
    }
    /**
     * Probes by really using the resource rather than asking the system, and permissions not in
     * the switch count as granted. Any throwable from a probe returns false, including the
     * declared Throwable of canWriteExternalStorage or a null PackageManager.
     */
    public static boolean checkPermission(Context context, String permission) {
        try {
            boolean result = true;
            if (TextUtils.isEmpty(permission)) return false;
            switch (permission) {
                case Manifest.permission.CAMERA:
                    result = canUseCamera(context);
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    result = canRecordAudio();
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    result = isLocationAvailable(context, permission);
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    result = isPhoneStateAvailable(context);
                    break;
                case Manifest.permission.READ_CONTACTS:
                    result = canReadContacts(context);
                    break;
                case Manifest.permission.WRITE_CONTACTS:
                    result = canWriteContacts(context);
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    result = canWriteExternalStorage();
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    result = canUseExternalStorage();
                    break;
                default:
                    break;
            }
            Logger.debug("strictChecker:" + result + "_" + permission);
            // Failures, thrown or not, are reported to PermissionHelper; for thrown ones the
            // exception message is appended to the permission name.
            if (!result) PermissionHelper.onStrictCheckFailed(context, permission);
            return result;
        } catch (Throwable t) {
            PermissionHelper.onStrictCheckFailed(context, permission + t.getMessage());
            Logger.debug("strictChecker:false_" + permission + t.toString());
            return false;
        }
    }
    /**
     * 测试相机权限
     */
    public static boolean canUseCamera(Context context) {
        Camera camera = null;
        // Camera.open returns null when there is no default camera, so the next line throws and
        // the catch handles it.
        try {
            camera = Camera.open();
            // Writing back the camera's own parameters and starting a preview makes the probe go
            // past open into configuring and previewing, so a failure in any of these steps
            // counts.
            camera.setParameters(camera.getParameters());
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    PermissionChecker.onPreviewFrame(data, camera);
                }
            });
            camera.startPreview();
        } catch (Throwable t) {
            // A failure counts as denial only when the device has a camera; without the feature
            // the probe answers true. The finally releases a camera that was opened before the
            // failure.
            try {
                PackageManager pm = context.getPackageManager();
                return !pm.hasSystemFeature("android.hardware.camera");
            } finally {
                if (camera != null) {
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    camera.release();
                    camera = null;
                }
            }
        }
        // The success path also releases the camera, since a camera can be held by only one client
        // at a time.
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
        return true;
    }
    /**
     * 录音权限测试
     */
    public static boolean canRecordAudio() {
        try {
            // Uses 44.1 kHz stereo 16-bit PCM with the minimum buffer. A negative error code from
            // getMinBufferSize makes the constructor throw, which the outer catch turns into
            // false.
            int sampleRate = 44100;
            int outChannel = AudioFormat.CHANNEL_IN_STEREO;
            int encodeFormat = AudioFormat.ENCODING_PCM_16BIT;
            int minBufSize = AudioRecord.getMinBufferSize(sampleRate, outChannel, encodeFormat);
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, outChannel, encodeFormat, minBufSize);
            try {
                audioRecord.startRecording();
            } catch (Exception e) {
                audioRecord.release();
                return false;
            }
            // startRecording can return without throwing yet leave the recorder idle, so the state
            // is checked too. Every path after construction releases the recorder.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.release();
                return false;
            }
            audioRecord.stop();
            audioRecord.release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * 测试位置权限
     */
    @SuppressLint("MissingPermission")
    public static boolean isLocationAvailable(Context context, String permission) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = (lm == null) ? null : lm.getProviders(true);
        // No LocationManager or no enabled providers counts as denied only if the device has
        // network location.
        if (providers == null || providers.size() <= 0) {
            PackageManager pm = context.getPackageManager();
            return !pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
        }
        // Actual data is required only when the passive provider is enabled and isLegacyDevice is
        // true: a last known location, or else a cell location when BuildChecks allows that check.
        // Every other case passes.
        if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
            Location location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (PermissionUtils.isLegacyDevice(permission)) {
                if (location != null) return true;
                if (BuildChecks.supportsCellLocationCheck()) {
                    TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // When telMgr is null this compares null with null, giving false.
                    return ((telMgr == null) ? null : telMgr.getCellLocation()) != null;
                }
                return false;
            }
        }
        return true;
    }
    /**
     * 测试手机状态权限
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static boolean isPhoneStateAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        // Devices without telephony, without a TelephonyManager, or with no phone type pass, since
        // there is nothing to read.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) return true;
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr == null) return true;
        if (telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) return true;
        String deviceId = null, subscriberId = null;
        // Exceptions while reading the identifiers leave them null instead of failing the probe.
        try {
            deviceId = telMgr.getDeviceId();
            subscriberId = telMgr.getSubscriberId();
            Logger.debug("deviceId:" + deviceId + "_subscriberId:" + subscriberId);
        } catch (Exception ignore) {
        }
        // Fails only on legacy devices where both identifiers came back empty. On other devices
        // the answer is true whatever was read.
        return !(PermissionUtils.isLegacyDevice(Manifest.permission.READ_PHONE_STATE)
                && TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(subscriberId));
    }
    /**
     * 读取外部存储权限测试
     */
    public static boolean canUseExternalStorage() {
        final String storageState = Environment.getExternalStorageState();
        // Unmounted storage or a missing root directory passes, as in the write probe.
        if (!TextUtils.equals(Environment.MEDIA_MOUNTED, storageState)) {
            return true;
        }
        final File externalStorageDir = Environment.getExternalStorageDirectory();
        if (!externalStorageDir.exists()) {
            return true;
        }
        long lastModifiedTime = externalStorageDir.lastModified();
        // File.lastModified returns 0 when the directory cannot be read, and that is taken as
        // denial.
        if (lastModifiedTime <= 0) return false;
        return true;
    }
    /**
     * 通讯录权限检测
     */
    public static boolean canReadContacts(Context context) {
        final ContentResolver cr = context.getContentResolver();
        final String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        try {
            // try-with-resources closes the cursor. A null cursor or a query exception gives
            // false.
            try (Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
                if (cursor != null) {
                    // On legacy devices at least one phone row is required. Elsewhere a non-null
                    // cursor is enough, so an empty address book passes.
                    if (PermissionUtils.isLegacyDevice(Manifest.permission.READ_CONTACTS)) {
                        return cursor.getCount() > 0;
                    }
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }
    /**
     * Empty target of the preview callback set in canUseCamera; frames are discarded.
     */
    public static void onPreviewFrame(byte[] data, Camera camera) {
    }
    /**
     * 测试通讯录写入权限
     */
    public static boolean canWriteContacts(Context context) {
        final ContentResolver cr = context.getContentResolver();
        final String[] projection = new String[]{ContactsContract.Data.RAW_CONTACT_ID};
        // Looks for a structured-name row whose display name is PERMISSION, so the probe can reuse
        // its raw contact if one is found.
        final String selection = ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?";
        final String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "PERMISSION"};
        try (Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null)) {
            if (cursor != null) {
                // Both branches insert a new name row, so each successful call adds data to the
                // contacts store. Success is a positive id parsed from the returned URI; a null
                // URI makes parseId throw, which checkPermission turns into false.
                if (cursor.moveToFirst()) {
                    long rawContactId = cursor.getLong(0);
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "PERMISSION");
                    values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "PERMISSION");
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                    Uri uri = cr.insert(ContactsContract.Data.CONTENT_URI, values);
                    return ContentUris.parseId(uri) > 0;
                } else {
                    // With no earlier row, an empty raw contact is created first and the name row
                    // is attached to its id.
                    Uri uri = cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
                    long contactId = ContentUris.parseId(uri);
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
                    values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "PERMISSION");
                    values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "PERMISSION");
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                    uri = cr.insert(ContactsContract.Data.CONTENT_URI, values);
                    return ContentUris.parseId(uri) > 0;
                }
            }
        }
        // A null cursor counts as denial.
        return false;
    }
    /**
     * 测试外部存储写入权限
     */
    public static boolean canWriteExternalStorage() throws Throwable {
        // Unmounted storage or a missing root directory passes.
        final String storageState = Environment.getExternalStorageState();
        if (!TextUtils.equals(Environment.MEDIA_MOUNTED, storageState)) {
            return true;
        }
        final File externalStorageDir = Environment.getExternalStorageDirectory();
        if (!externalStorageDir.exists()) {
            return true;
        }
        File testDir = new File(externalStorageDir, "SysPermLog");
        // A plain file named SysPermLog would block mkdirs, so it is deleted first. Failing to
        // delete it or to create the directory counts as denial.
        if (testDir.exists() && testDir.isFile()) {
            boolean state = testDir.delete();
            if (!state) return false;
        }
        if (!testDir.exists()) {
            boolean state = testDir.mkdirs();
            if (!state) return false;
        }
        File file = new File(testDir, "PERMISSION.TEST");
        // An existing test file is deleted instead of created, so consecutive calls alternate
        // between create and delete; either one succeeding shows write access. An IOException from
        // createNewFile propagates to checkPermission.
        if (file.exists()) {
            return file.delete();
        }
        return file.createNewFile();
    }
}
