package video.tools.easysubtitles.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.ui.BasePremiumManager;

import video.tools.easysubtitles.R;

/**
 * Premium is the purchase that BasePremiumManager checks, or the minutes granted for a watched
 * rewarded video. Those last until the expiry time kept in the preferences.
 */
public class PremiumManager extends BasePremiumManager {

	private static final String PREF_PREMIUM_EXPIRY = "PREMIUM_EXPIRY";

	/**
	 * Adds the minutes to the running premium time, or to now when none is left.
	 */
	public void addPremiumMinutes(int minutes) {
		SharedPreferences preferences = getPreferences();
		long expiry = Math.max(System.currentTimeMillis(), preferences.getLong(PREF_PREMIUM_EXPIRY, 0));
		preferences.edit().putLong(PREF_PREMIUM_EXPIRY, expiry + minutes * 60000L).commit();
	}

	@Override
	protected boolean isPremiumOverride() {
		// Without an activity there are no preferences to read, so no premium minutes.
		if (getActivity() == null)
			return false;
		return getPreferences().getLong(PREF_PREMIUM_EXPIRY, 0) > System.currentTimeMillis();
	}

	@Override
	protected String getPremiumMessage() {
		return getActivity().getString(R.string.PremiumPurchaseMessage);
	}

	@Override
	protected String getProductId() {
		return getActivity().getString(R.string.PremiumProductId);
	}

	@Override
	protected String getPublicKey() {
		return getActivity().getString(R.string.PremiumPublicKey);
	}

	private SharedPreferences getPreferences() {
		return getActivity().getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE);
	}
}
