/*
 * Shifts the timing of a chosen set of lines by a fixed offset. A LinesFilterSpinner picks the
 * lines, a toggle button sets the direction, and four fields give hours, minutes, seconds and
 * milliseconds. On apply, the lines, the direction and the four offset parts go to the ToggleLines
 * command.
 */
package video.tools.easysubtitles.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.command.ToggleLines;
import video.tools.easysubtitles.helper.LinesFilterSpinner;

public class ShiftFragment extends BaseEditFragment
{
	/**
	 * Direction flag passed to ToggleLines; togglePlusMinus() flips it and relabels the button to
	 * match.
	 */
	private boolean plusMode;
	private int lineScope;
	private LinesFilterSpinner scopeSpinner;

	public ShiftFragment()
	{
		plusMode = true;
		lineScope = 0;
	}

	@Override
	protected void setupViews()
	{
		getView().findViewById(R.id.bSubEditPlusMinus).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				togglePlusMinus();
			}
		});

		getView().findViewById(R.id.bSubEditApply).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				applySync();
			}
		});

		scopeSpinner = new LinesFilterSpinner();
		scopeSpinner.setup(getActivity(), getView(), R.id.spEditLineScope);
	}

	private void togglePlusMinus()
	{
		Button bPlusMinus = (Button) getView().findViewById(R.id.bSubEditPlusMinus);
		plusMode = !plusMode;
		if (plusMode)
		{
			bPlusMinus.setText(R.string.EditSyncPlus);
		}
		else
		{
			bPlusMinus.setText(R.string.EditSyncMinus);
		}
	}

	private void applySync()
	{
		// Only an empty list stops here; a null result is passed on to ToggleLines.
		List<Integer> selectedLines = scopeSpinner.getSelectedLines(host);
		if (selectedLines != null && selectedLines.size() == 0)
		{
			return;
		}

		String h, min, sec, ms;

		h = ((EditText) getView().findViewById(R.id.etSubEditSync_h)).getText().toString();
		// Empty fields count as 0, so typing only 5 in the seconds field gives parts 0, 0, 5 and
		// 0. Text that is not a whole number makes Integer.valueOf throw NumberFormatException.
		h = (h.isEmpty()) ? "0" : h ;
		int offset_h = Integer.valueOf(h);

		min = ((EditText) getView().findViewById(R.id.etSubEditSync_min)).getText().toString();
		min = (min.isEmpty()) ? "0" : min ;
		int offset_min = Integer.valueOf(min);

		sec = ((EditText) getView().findViewById(R.id.etSubEditSync_sec)).getText().toString();
		sec = (sec.isEmpty()) ? "0" : sec ;
		int offset_sec = Integer.valueOf(sec);

		ms = ((EditText) getView().findViewById(R.id.etSubEditSync_ms)).getText().toString();
		ms = (ms.isEmpty()) ? "0" : ms ;
		int offset_ms = Integer.valueOf(ms);

		// The offset is passed as four separate parts and is not combined into one millisecond
		// value.
		new ToggleLines()
				.configure(selectedLines, plusMode,
						offset_h, offset_min, offset_sec, offset_ms)
				.setHost(host);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_editshift;
	}
}
