/*
 * Stretches subtitle timing between two anchor lines: the first line on layer 1 and the last line
 * of the file. setupViews() finds both lines, and fillTimes() copies their start times into two
 * sets of hour, minute, second and millisecond fields. On apply, the edited times are parsed and
 * passed with both indices to the StretchTiming command. If no line is on layer 1, the fields stay
 * empty and the apply button gets no listener.
 */
package video.tools.easysubtitles.fragments;

import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.command.StretchTiming;
import video.tools.easysubtitles.editor.SubtitleLine;

public class SmartSyncFragment extends BaseEditFragment
{
	/**
	 * Index of the first line on layer 1, set only in setupViews().
	 */
	private int firstLine;
	/**
	 * Index of the file's last line, whatever its layer.
	 */
	private int lastLine;

	@Override
	protected void setupViews()
	{
		if (host == null)
		{
			return;
		}

		// find the first line of layer 1
		ArrayList<SubtitleLine> lines = host.getSubtitleFile().getLines();
		int firstLayer1Line = -1;
		for (int i=0; i< lines.size(); i++)
		{
			if (lines.get(i).getLayer() == 1)
			{
				firstLayer1Line = i;
				// Setting i to the size ends the loop at the first match.
				i = lines.size();
			}
		}
		if (firstLayer1Line < 0)
		{
			return;
		}

		firstLine = firstLayer1Line;
		lastLine = subtitleFile.getLines().size()-1;

		fillTimes();

		getView().findViewById(R.id.bSubEditApply).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				applySmartSync();
			}
		});

		if (host.getSelection().getLastSelected() - host.getSelection().getFirstSelected() < 1)
		{
			return;
		}
	}

	/**
	 * Each start text is split at the first ':', then the next ':', then the ','. For example,
	 * "01:02:03,456" fills the fields with "01", "02", "03" and "456". If a separator is missing,
	 * indexOf returns -1 and subSequence throws.
	 */
	protected void fillTimes()
	{
		// get first/last times
		String startText = subtitleFile.getLine(firstLine).getStartText();
		int pos = startText.indexOf(":");
		((EditText) getView().findViewById(R.id.etSubSmartSync_fh)).setText(startText.subSequence(0, pos));
		startText = startText.substring(pos + 1, startText.length());
		pos = startText.indexOf(":");
		((EditText) getView().findViewById(R.id.etSubSmartSync_fmin)).setText(startText.subSequence(0, pos));
		startText = startText.substring(pos + 1, startText.length());
		pos = startText.indexOf(",");
		((EditText) getView().findViewById(R.id.etSubSmartSync_fsec)).setText(startText.subSequence(0, pos));
		startText = startText.substring(pos + 1, startText.length());
		((EditText) getView().findViewById(R.id.etSubSmartSync_fms)).setText(startText);

		// The second set of fields takes the last line's start time, not its end time.
		startText = subtitleFile.getLine(lastLine).getStartText();
		pos = startText.indexOf(":");
		((EditText) getView().findViewById(R.id.etSubSmartSync_lh)).setText(startText.subSequence(0, pos));
		startText = startText.substring(pos + 1, startText.length());
		pos = startText.indexOf(":");
		((EditText) getView().findViewById(R.id.etSubSmartSync_lmin)).setText(startText.subSequence(0, pos));
		startText = startText.substring(pos + 1, startText.length());
		pos = startText.indexOf(",");
		((EditText) getView().findViewById(R.id.etSubSmartSync_lsec)).setText(startText.subSequence(0, pos));
		startText = startText.substring(pos + 1, startText.length());
		((EditText) getView().findViewById(R.id.etSubSmartSync_lms)).setText(startText);
	}

	private void applySmartSync()
	{
		// Both times are rebuilt as "h:min:sec,ms" strings from the fields, which the user may
		// have edited.
		String firstTimeText = ((EditText) getView().findViewById(R.id.etSubSmartSync_fh)).getText().toString()+":"+
				((EditText) getView().findViewById(R.id.etSubSmartSync_fmin)).getText().toString()+":"+
				((EditText) getView().findViewById(R.id.etSubSmartSync_fsec)).getText().toString()+","+
				((EditText) getView().findViewById(R.id.etSubSmartSync_fms)).getText().toString();
		String lastTimeText = ((EditText) getView().findViewById(R.id.etSubSmartSync_lh)).getText().toString()+":"+
				((EditText) getView().findViewById(R.id.etSubSmartSync_lmin)).getText().toString()+":"+
				((EditText) getView().findViewById(R.id.etSubSmartSync_lsec)).getText().toString()+","+
				((EditText) getView().findViewById(R.id.etSubSmartSync_lms)).getText().toString();

		// A temporary line with empty text is created only so that getStartTime() and getEndTime()
		// parse the two strings into times.
		SubtitleLine tempStartEndTimes = new SubtitleLine("", firstTimeText, lastTimeText);

		new StretchTiming()
				.configure(firstLine,
						lastLine,
						tempStartEndTimes.getStartTime(),
						tempStartEndTimes.getEndTime())
				.setHost(host);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_editsmartsync;
	}
}
