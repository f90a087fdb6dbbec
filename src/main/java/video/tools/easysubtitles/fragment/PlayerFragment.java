package video.tools.easysubtitles.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

import video.tools.easysubtitles.editor.SubtitleLine;
import video.tools.easysubtitles.editor.Timestamped;
import video.tools.easysubtitles.host.EditorHost;

/**
 * Plays the video associated with the subtitle and is the editor's player. While the
 * video plays, the line under the playback position is the highlighted one. Without a video the
 * view is hidden.
 */
public class PlayerFragment extends Fragment implements Timestamped
{
	private static final int POLL_INTERVAL_MS = 250;

	private EditorHost host;

	private VideoView videoView;

	private String videoPath;

	private Disposable subscription;

	private Handler handler = new Handler();

	/**
	 * Runs while the video plays and stops by itself once it is paused or over. Each start of the
	 * video posts it again.
	 */
	private Runnable poll = new Runnable()
	{
		@Override
		public void run()
		{
			if (videoView != null && videoView.isPlaying())
			{
				highlightLine(videoView.getCurrentPosition());
				handler.postDelayed(this, POLL_INTERVAL_MS);
			}
		}
	};

	public void bind(EditorHost editorHost)
	{
		host = editorHost;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		videoView = new VideoView(getActivity())
		{
			@Override
			public void start()
			{
				super.start();
				handler.removeCallbacks(poll);
				handler.post(poll);
			}
		};
		videoView.setMediaController(new MediaController(getActivity()));
		videoView.setVisibility(View.GONE);

		// The subject sends [path, video path] at once and again on each change of either.
		if (host != null)
		{
			subscription = host.getSubtitleFile().getSubject().subscribe(new Consumer<String[]>()
			{
				@Override
				public void accept(String[] state)
				{
					showVideo(state[1]);
				}
			});
		}
		return videoView;
	}

	private void showVideo(String path)
	{
		if (path != null && path.equals(videoPath))
		{
			return;
		}
		videoPath = path;
		if (path != null && new File(path).exists())
		{
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoPath(path);
			videoView.start();
		}
		else
		{
			videoView.stopPlayback();
			videoView.setVisibility(View.GONE);
		}
	}

	/**
	 * isHighlighted(-1) is true while no line is highlighted, so the selection, which refreshes the
	 * list, is told only when the line under the position changes.
	 */
	private void highlightLine(long position)
	{
		ArrayList<SubtitleLine> lines = host.getSubtitleFile().getLines();
		int index = -1;
		for (int i = 0; i < lines.size(); i++)
		{
			if (lines.get(i).getStartTime() <= position && position <= lines.get(i).getEndTime())
			{
				index = i;
				break;
			}
		}
		if (host.getSelection().isHighlighted(index))
		{
			return;
		}
		if (index < 0)
		{
			host.getSelection().clearHighlight();
		}
		else
		{
			host.getSelection().setHighlighted(index);
		}
	}

	@Override
	public long getTime()
	{
		if (videoView == null)
		{
			return 0;
		}
		return videoView.getCurrentPosition();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		handler.removeCallbacks(poll);
		if (subscription != null)
		{
			subscription.dispose();
		}
	}
}
