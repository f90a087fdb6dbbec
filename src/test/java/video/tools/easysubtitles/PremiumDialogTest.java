/*
 * Checks the premium offer on the home screen. The premium button hides once the paid product is
 * owned. A purchase attempt ends in an error toast, and a reward grants premium for a limited time
 * stored in preferences. The test reads premium state through prompted, because the merge button
 * asks for the purchase only while the user is not premium.
 */
package video.tools.easysubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.billing.inapp.helper.util.BillingHelper;

import video.tools.easysubtitles.dialog.PremiumDialog;

@RunWith(RobolectricTestRunner.class)
public class PremiumDialogTest {

	@Before
	public void storage() {
		// Without the grant the home screen hands over to the permission screen and finishes, so
		// its buttons could not be used.
		Screens.grantStorage();
	}

	@After
	public void unpaid() {
		// Clears the product set by markPaid so a paid state does not reach the next test.
		BillingHelper.setOwnedForTesting(null);
	}

	@Test
	public void premiumButtonHidesForAPremiumUserOnly() {
		assertEquals(View.VISIBLE, home().findViewById(R.id.bPremium).getVisibility());
		Screens.markPaid();
		// A second home screen is built after marking paid, so this check reads a screen that was
		// set up with the product owned.
		assertEquals(View.GONE, home().findViewById(R.id.bPremium).getVisibility());
	}

	@Test
	public void purchaseAnswersUnpaidAndAWatchedAdWithoutRewardGrantsNothing() {
		EasySubtitleActivity home = home();
		View dialog = premiumDialog(home).getView();
		dialog.findViewById(R.id.bPremiumGo).performClick();
		// No purchase can complete here, so the error toast is the answer and premium stays
		// locked.
		assertEquals(home.getString(R.string.MsgFeedbackPurchaseError), ShadowToast.getTextOfLatestToast());
		assertTrue(prompted(home));

		dialog.findViewById(R.id.bPremiumTemporaryReward).performClick();
		// Running the looper lets anything the reward button posted finish before the probe, so a
		// prompt still shown means nothing was granted.
		idle();
		assertTrue(prompted(home));
	}

	@Test
	public void rewardGrantsPremiumForFifteenMinutes() {
		EasySubtitleActivity home = home();
		long before = System.currentTimeMillis();
		// onRewarded is called directly with null, as if the ad had paid out.
		premiumDialog(home).onRewarded(null);
		assertFalse(prompted(home));

		SharedPreferences preferences = home.getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE);
		long expiry = preferences.getLong("PREMIUM_EXPIRY", 0);
		// The expiry must lie 15 minutes (900000 ms) after the call, bounded by the clock before
		// and after it. For example, a call at 1000 ms needs an expiry of at least 901000 ms.
		assertTrue(expiry >= before + 15 * 60000L && expiry <= System.currentTimeMillis() + 15 * 60000L);
		// An expiry one millisecond before the call lies in the past, so the merge button must
		// prompt again.
		preferences.edit().putLong("PREMIUM_EXPIRY", before - 1).commit();
		assertTrue(prompted(home));
	}

	private static EasySubtitleActivity home() {
		EasySubtitleActivity home = Robolectric.buildActivity(EasySubtitleActivity.class).setup().get();
		idle();
		return home;
	}

	private static PremiumDialog premiumDialog(EasySubtitleActivity home) {
		home.findViewById(R.id.bPremium).performClick();
		idle();
		// The dialog is looked up by the tag the home screen shows it under.
		return (PremiumDialog) home.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
	}

	/** Merge on the home screen is premium-gated: true when it asks for the purchase instead. */
	private static boolean prompted(EasySubtitleActivity home) {
		home.findViewById(R.id.bMergeFile).performClick();
		idle();
		AlertDialog dialog = Screens.latestAlert();
		// Dismissed so that the next probe reads the alert from its own click.
		dialog.dismiss();
		return home.getString(R.string.PremiumPurchaseMessage).equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
