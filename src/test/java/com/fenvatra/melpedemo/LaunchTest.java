/*
 * Checks startup: the action bar title is the app name with two leading spaces, and one request
 * asks for phone-call and audio-recording permission together. Feeding results back to the
 * activity shows it keeps running when both are granted and finishes when audio recording is
 * denied.
 */
package com.fenvatra.melpedemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class LaunchTest extends ActivityTestBase {
  private static final String[] PERMISSIONS = {Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO};

  @Test
  public void opensWithTitleAndAsksForPermissions() {
    assertEquals("  " + activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertArrayEquals(PERMISSIONS, request.requestedPermissions);

    activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    assertFalse(activity.isFinishing());
    // The request's own code is reused, so the activity treats this as the answer to its request.
    activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
    assertTrue(activity.isFinishing());
  }
}
