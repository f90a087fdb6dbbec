/*
 * Edits one subtitle line at a time. It follows the host's line selection, narrows each tap to a
 * single line, and fills the shared edit form through SubtitleEditDialog. Apply writes the form
 * back through the same helper, and layer 2 lines open only with premium access.
 */
package video.tools.easysubtitles.fragments;

import android.view.View;
import android.widget.Toast;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.dialog.SubtitleEditDialog;
import video.tools.easysubtitles.editor.LineSelection;

public class EditLineFragment extends BaseEditFragment
{
	/**
	 * Index of the line shown in the form, or -1 when none is loaded; applyLine() checks for the
	 * -1.
	 */
	int selectedIndex;

	@Override
	protected void setupViews()
	{
		if (host == null)
		{
			return;
		}

		selectedIndex = -1;

		getView().findViewById(R.id.bSubEditApply).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				applyLine();
			}
		});

		// This replaces any earlier listener on the shared selection, so each tap becomes a
		// single-line selection and reloads the form.
		host.getSelection().setListener(new LineSelection.SelectionListener()
		{
			@Override
			public void onLineSelected(int lineIndex)
			{
				host.getSelection().selectSingle(lineIndex);
				loadSelectedLine();
			}
		});

		loadSelectedLine();
	}

	private void loadSelectedLine()
	{
		// A negative result means no line is selected, so the form is hidden and the user is asked
		// to pick a single line.
		selectedIndex = host.getSelection().getFirstSelected();
		if (selectedIndex < 0)
		{
			getView().findViewById(R.id.LineEditWrapper).setVisibility(View.GONE);
			Toast.makeText(getActivity(), getActivity().getString(R.string.MsgMultiSelectSingle), Toast.LENGTH_LONG).show();
			return;
		}

		// Layer 2 lines need premium; without it the form stays hidden.
		if (host.getSubtitleFile().getLine(selectedIndex).getLayer() == 2)
		{
			if (!host.getPremiumManager().requirePremium())
			{
				getView().findViewById(R.id.LineEditWrapper).setVisibility(View.GONE);
				return;
			}
		}

		getView().findViewById(R.id.LineEditWrapper).setVisibility(View.VISIBLE);
		SubtitleEditDialog.populateItemViews(getActivity(), getView(), host, selectedIndex);
	}

	private void applyLine()
	{
		if (selectedIndex < 0)
		{
			return;
		}

		// The form is written back to the line that was last loaded into it.
		SubtitleEditDialog.saveItem(getView(), subtitleFile, selectedIndex, host);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_editmodifyline;
	}
}
