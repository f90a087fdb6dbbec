/*
 * Supplies the settings the AdFragment base reads for a banner: an ad unit id from a string
 * resource and a fixed comma-separated keyword list. Nothing runs when the ad is ready.
 */
package video.tools.easysubtitles.fragments;

import com.app.ui.AdFragment;

import video.tools.easysubtitles.R;

public class AdBannerFragment extends AdFragment
{
	@Override
	protected String getAdUnitId()
	{
		return getString(R.string.AdsUnitCyclicBanner);
	}

	@Override
	protected void onAdReady()
	{
	}

	@Override
	protected String getKeyword()
	{
		return "movies, cinema, subtitles, language, translation, dictionary, learn, subtitle editor, media, multimedia, synchronize, editor, travel, video, tools";
	}
}
