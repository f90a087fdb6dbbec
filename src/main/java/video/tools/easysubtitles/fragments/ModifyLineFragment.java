/*
 * Adds a new line to the subtitle file from a form that has two modes. Dialog mode fills the time
 * fields from the player position and passes the text, start, end and an optional style name to
 * InsertSubtitle. Style mode exists only for formats that support styles and when premium is
 * granted; it prefills a style definition and passes just the text to AddTrack. The radio group
 * switches between the modes, and isDialogLine tells saveLine() which command to build.
 */
package video.tools.easysubtitles.fragments;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.command.AddTrack;
import video.tools.easysubtitles.command.InsertSubtitle;
import video.tools.easysubtitles.editor.StyleLine;

public class ModifyLineFragment extends BaseEditFragment
{
	/**
	 * True after resetToDialogLine(), which is dialog mode. The style branch clears it, and saveLine()
	 * branches on it.
	 */
	private boolean isDialogLine;

	@Override
	protected void setupViews()
	{
		if (host == null)
		{
			return;
		}

		resetToDialogLine();

		// The layout is shared with the line editor, so the apply button is relabelled here as
		// Add.
		Button bSubEditSave = (Button) getView().findViewById(R.id.bSubEditApply);
		bSubEditSave.setText(getActivity().getString(R.string.Add));
		getView().findViewById(R.id.bSubEditApply).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				saveLine();
			}
		});

		// The line-type radio group and the style picker are offered only where
		// supportsStyles() holds.
		if (subtitleFile.supportsStyles())
		{
			((RadioGroup) getView().findViewById(R.id.LineTypeRadioGroup))
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(RadioGroup radioGroup, int id)
						{
							// Choosing dialog mode resets the whole form, which also clears any
							// text already typed.
							if (id == R.id.LineTypeDialog)
							{
								resetToDialogLine();
							}
							else if (id == R.id.LineTypeStyle)
							{
								isDialogLine = false;
								// Style lines need premium. If access is refused, the
								// dialog button is checked again, which re-enters this listener
								// and restores dialog mode through resetToDialogLine().
								if (host.getPremiumManager().requirePremium())
								{
									isDialogLine = false;
									getView().findViewById(R.id.SubItemTextFormat).setVisibility(View.VISIBLE);
									((TextView) getView().findViewById(R.id.SubItemTextFormat))
											.setText("Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding\n");
									// The time fields and style picker are hidden because
									// saveLine() does not read them in style mode. The text is
									// then prefilled with a complete default style entry whose
									// values line up with the column names shown above.
									getView().findViewById(R.id.subTime).setVisibility(View.GONE);
									getView().findViewById(R.id.spSubItemStyle).setVisibility(View.GONE);
									((EditText) getView().findViewById(R.id.etSubItemText)).setText("Default,Cambria,48,&H00FDFFF6,&H000000FF,&H00444D00,&H96313800,-1,0,0,0,100,100,0,0,1,3,3,2,100,100,60,204");
								}
								else
								{
									((RadioButton) getView().findViewById(R.id.LineTypeDialog)).setChecked(true);
								}
							}
						}
					});
		}
		else
		{
			((View) getView().findViewById(R.id.LineTypeRadioGroup)).setVisibility(View.GONE);
			getView().findViewById(R.id.spSubItemStyle).setVisibility(View.GONE);
		}
	}

	private void saveLine()
	{
		// In dialog mode this field holds the subtitle text, and in style mode it holds the style
		// definition.
		String text = ((EditText) getView().findViewById(R.id.etSubItemText)).getText().toString();

		if (isDialogLine)
		{
			// Rebuilds the "h:min:sec,ms" form from the four fields, so 0, 1, 5 and 250 give
			// "0:1:5,250"; an empty field stays empty in the string.
			String startText = ((EditText) getView().findViewById(R.id.etSubItem_sh)).getText().toString()+":"+
					((EditText) getView().findViewById(R.id.etSubItem_smin)).getText().toString()+":"+
					((EditText) getView().findViewById(R.id.etSubItem_ssec)).getText().toString()+","+
					((EditText) getView().findViewById(R.id.etSubItem_sms)).getText().toString();
			String endText = ((EditText) getView().findViewById(R.id.etSubItem_eh)).getText().toString()+":"+
					((EditText) getView().findViewById(R.id.etSubItem_emin)).getText().toString()+":"+
					((EditText) getView().findViewById(R.id.etSubItem_esec)).getText().toString()+","+
					((EditText) getView().findViewById(R.id.etSubItem_ems)).getText().toString();

			String style = null;
			// A style name is taken only for formats with styles and a file that has style lines;
			// otherwise null is passed on.
			if (host.getSubtitleFile().supportsStyles() && !host.getSubtitleFile().getStyleLines().isEmpty())
			{
				// resetToDialogLine() filled the spinner in getStyleLines() order, so its position
				// indexes that list directly.
				int styleIndex = ((Spinner) getView().findViewById(R.id.spSubItemStyle)).getSelectedItemPosition();
				StyleLine styleObject = host.getSubtitleFile().getStyleLines().get(styleIndex);
				style = styleObject.getStyleName();
			}

			// The new line is handed over through configure and setHost, and the fragment keeps no
			// reference to the command.
			new InsertSubtitle()
				.configure(text, startText, endText, style)
				.setHost(host);
		} else {
			new AddTrack()
				.configure(text)
				.setHost(host);
		}
	}

	/**
	 * Resets the form to dialog mode. It shows the time fields and style picker, prefills a
	 * 2-second span from the playback position when a player exists, and clears the text.
	 */
	private void resetToDialogLine()
	{
		// This is set first, so saveLine() takes the dialog branch even when there is no player
		// and the time fields are not refilled.
		isDialogLine = true;

		getView().findViewById(R.id.SubItemTextFormat).setVisibility(View.GONE);
		getView().findViewById(R.id.subTime).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.spSubItemStyle).setVisibility(View.VISIBLE);

		// Without a player, the time fields keep whatever they held before.
		if (host != null && host.getPlayer() != null)
		{
			// -- set standard values
			long startMs = host.getPlayer().getTime();
			// The default span is two seconds from the current playback time.
			long endMs = startMs + 2000;

			int value;

			// -- start time
			((EditText) getView().findViewById(R.id.etSubItem_sh)).setText(String.valueOf((int) (startMs / (3600000))));
			// Milliseconds are split into hours, minutes, seconds and milliseconds by repeated
			// division. For startMs 3723456 the fields become 1, 2, 3 and 456.
			value = (int) (startMs - (startMs / (3600000)) * 3600000);
			((EditText) getView().findViewById(R.id.etSubItem_smin)).setText(String.valueOf(value / (60000)));
			value -= value / (60000) * 60000;
			((EditText) getView().findViewById(R.id.etSubItem_ssec)).setText(String.valueOf(value / (1000)));
			value -= value / (1000) * 1000;
			((EditText) getView().findViewById(R.id.etSubItem_sms)).setText(String.valueOf(value));

			// -- end time
			((EditText) getView().findViewById(R.id.etSubItem_eh)).setText(String.valueOf(((int) (endMs / (3600000)))));
			// The end time is broken down the same way, so 3725456 gives 1, 2, 5 and 456.
			value = (int) (endMs - (endMs / (3600000)) * 3600000);
			((EditText) getView().findViewById(R.id.etSubItem_emin)).setText(String.valueOf(value / (60000)));
			value -= value / (60000) * 60000;
			((EditText) getView().findViewById(R.id.etSubItem_esec)).setText(String.valueOf(value / (1000)));
			value -= value / (1000) * 1000;
			((EditText) getView().findViewById(R.id.etSubItem_ems)).setText(String.valueOf(value));
		}

		// Style names are listed in getStyleLines() order, and saveLine() relies on that order to
		// map the spinner position back to a StyleLine.
		if (host.getSubtitleFile().supportsStyles())
		{
			Spinner sStyles = ((Spinner) getView().findViewById(R.id.spSubItemStyle));
			ArrayList<StyleLine> styles = host.getSubtitleFile().getStyleLines();
			List<String> styleNames = new ArrayList<String>();
			for (int i=0; i<styles.size(); i++)
			{
				StyleLine pick = styles.get(i);
				styleNames.add(pick.getStyleName());
			}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, styleNames);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sStyles.setAdapter(dataAdapter);

			// Without premium the picker stays visible but disabled on its default first entry, so
			// new lines get the first style.
			if (!host.getPremiumManager().isPremium())
			{
				sStyles.setEnabled(false);
			}
		}

		((EditText) getView().findViewById(R.id.etSubItemText)).setText("");
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_editmodifyline;
	}

}
