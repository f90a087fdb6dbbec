/*
 * Controls how taps on the subtitle list select lines. A radio group switches the host selection
 * between single (1), multiple (2) and range (3) modes and shows matching instructions. The panel
 * starts in multiple mode, and a reset button clears the selection while keeping the chosen mode.
 */
package video.tools.easysubtitles.fragments;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import video.tools.easysubtitles.R;

public class MultiSelectFragment extends BaseEditFragment
{
	// selection mode: 1 = single, 2 = multiple, 3 = range
	private int selectionType;

	@Override
	protected void setupViews()
	{
		((RadioGroup) getView().findViewById(R.id.SelectionTypeRadioGroup))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int id)
					{
						// Each choice also stores the mode locally, so that the reset button can
						// apply it again.
						if (id == R.id.SelectionTypeMultiple)
						{
							selectionType = 2;
							host.getSelection().setMode(2);
							((TextView) getView().findViewById(R.id.tMultiSelectInstructions)).setText(getString(R.string.MsgMultiSelect));
						}
						else if (id == R.id.SelectionTypeRange)
						{
							selectionType = 3;
							host.getSelection().setMode(3);
							((TextView) getView().findViewById(R.id.tMultiSelectInstructions)).setText(getString(R.string.MsgMultiSelectRange));
						}
						else if (id == R.id.SelectionTypeSingle)
						{
							selectionType = 1;
							host.getSelection().setMode(1);
							((TextView) getView().findViewById(R.id.tMultiSelectInstructions)).setText(getString(R.string.MsgMultiSelectSingle));
						}
					}
				});

		// The radio listener is already attached at this point, but without a host no default mode
		// is set and no buttons are wired.
		if (host == null)
		{
			return;
		}

		// The default is applied to the selection directly, because the radio listener runs only
		// when the checked button changes.
		selectionType = 2;
		host.getSelection().setMode(selectionType);

		// This replaces the cancel listener set by the base class with one that behaves the same
		// way.
		getView().findViewById(R.id.bSubEditCancel).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				host.closeTool();
			}
		});

		getView().findViewById(R.id.bMultiSelectReset).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						host.getSelection().clearSelection();
						// After clearing, the locally stored mode is applied again, so selection
						// continues in the mode the user chose.
						host.getSelection().setMode(selectionType);
					}
				});
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_editmultiselect;
	}
}
