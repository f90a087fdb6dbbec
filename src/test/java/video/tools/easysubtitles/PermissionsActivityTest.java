/*
 * Checks the storage-permission hand-off between the home screen and the permission screen under
 * Robolectric. Built without the write permission, the home screen must start the permission
 * screen and finish itself. The test then builds the permission screen from that same intent,
 * presses its button and answers the recorded request twice, first denied and then granted. Only
 * the grant may start the home screen again and finish the permission screen.
 */
package video.tools.easysubtitles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

	@Test
	public void homeWithoutStorageHandsOverAndTheGrantOpensHome() {
		// No grantStorage call comes before this, so the home screen sees the write permission as
		// missing.
		EasySubtitleActivity home = Robolectric.buildActivity(EasySubtitleActivity.class).setup().get();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());

		// Passing next, the exact intent the home screen started, builds the permission screen the
		// way the system would.
		PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
		activity.findViewById(R.id.bGivePermissions).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		// Only the system's permission request starts, not the home screen.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

		// A denial (at once, when the user chose not to be asked again) asks nothing more.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		// Null means nothing was started after the system request that was read above.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The system grants it and reports back.
		Screens.grantStorage();
		// The request code and permissions recorded on the request are reused, so the answer
		// matches what the screen asked for.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(EasySubtitleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
