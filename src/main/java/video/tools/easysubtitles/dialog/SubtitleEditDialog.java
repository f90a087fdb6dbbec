/*
 * Edits one subtitle line in a dialog fragment: its text, its start and end times split into hour,
 * minute, second and millisecond fields, and its style. Lines of layer 1 show the time fields and,
 * when there is a choice, a style spinner. Lines of layer 2 instead show a fixed format line
 * naming the style fields. OK rebuilds the times and hands an EditLine command to the editor host,
 * while Delete selects only this line and hands over a DeleteLines command.
 */
package video.tools.easysubtitles.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.command.DeleteLines;
import video.tools.easysubtitles.command.EditLine;
import video.tools.easysubtitles.host.EditorHost;
import video.tools.easysubtitles.editor.StyleLine;
import video.tools.easysubtitles.editor.SubtitleLine;
import video.tools.easysubtitles.editor.SubtitleObject;

public class SubtitleEditDialog extends DialogFragment {
	private View view;
	private int itemIndex;
	private SubtitleObject subtitleFile;
	private EditorHost editor;

	/**
	 * With no editor the views are left untouched. The line is read from the editor's file, while
	 * saveItem uses the file given to setItem, so both must refer to the same file.
	 */
	public static void populateItemViews(Context context, View v, EditorHost editor, int itemIndex) {
		if (editor == null)
			return;

		SubtitleObject subtitleFile = editor.getSubtitleFile();
		SubtitleLine line = subtitleFile.getLine(itemIndex);

		// The line type choice is always hidden here.
		v.findViewById(R.id.LineTypeRadioGroup).setVisibility(View.GONE);

		((EditText) v.findViewById(R.id.etSubItemText)).setText(line.getText());

		if (line.getLayer() == 1) {
			v.findViewById(R.id.subTime).setVisibility(View.VISIBLE);
			v.findViewById(R.id.spSubItemStyle).setVisibility(View.VISIBLE);

			// set time fields
			String textTime = line.getStartText();
			// The start text is read as hours:minutes:seconds, with an optional comma and
			// milliseconds.
			int separatorIndex = textTime.indexOf(":");
			((EditText) v.findViewById(R.id.etSubItem_sh)).setText(textTime.subSequence(0, separatorIndex));

			textTime = textTime.substring(separatorIndex + 1, textTime.length());
			separatorIndex = textTime.indexOf(":");
			((EditText) v.findViewById(R.id.etSubItem_smin)).setText(textTime.subSequence(0, separatorIndex));

			textTime = textTime.substring(separatorIndex + 1, textTime.length());
			separatorIndex = textTime.indexOf(",");

			// Without a comma the milliseconds show as 000, so a start text of 0:01:02 fills the
			// fields with 0, 01, 02 and 000.
			if (separatorIndex > 0) {
				((EditText) v.findViewById(R.id.etSubItem_ssec)).setText(textTime.subSequence(0, separatorIndex));
				textTime = textTime.substring(separatorIndex + 1, textTime.length());
				((EditText) v.findViewById(R.id.etSubItem_sms)).setText(textTime);
			}
			else {
				((EditText) v.findViewById(R.id.etSubItem_ssec)).setText(textTime);
				((EditText) v.findViewById(R.id.etSubItem_sms)).setText("000");
			}

			// The end time is split by the same rules as the start time.
			textTime = line.getEndText();
			separatorIndex = textTime.indexOf(":");
			((EditText) v.findViewById(R.id.etSubItem_eh)).setText(textTime.subSequence(0, separatorIndex));

			textTime = textTime.substring(separatorIndex + 1, textTime.length());
			separatorIndex = textTime.indexOf(":");
			((EditText) v.findViewById(R.id.etSubItem_emin)).setText(textTime.subSequence(0, separatorIndex));

			textTime = textTime.substring(separatorIndex + 1, textTime.length());
			separatorIndex = textTime.indexOf(",");

			if (separatorIndex > 0) {
				((EditText) v.findViewById(R.id.etSubItem_esec)).setText(textTime.subSequence(0, separatorIndex));
				textTime = textTime.substring(separatorIndex + 1, textTime.length());
				((EditText) v.findViewById(R.id.etSubItem_ems)).setText(textTime);
			}
			else {
				((EditText) v.findViewById(R.id.etSubItem_esec)).setText(textTime);
				((EditText) v.findViewById(R.id.etSubItem_ems)).setText("000");
			}

			v.findViewById(R.id.SubItemTextFormat).setVisibility(View.GONE);

			ArrayList<StyleLine> stylesLines = subtitleFile.getStyleLines();
			// With fewer than two styles there is nothing to choose, so the spinner is hidden;
			// saveItem then keeps the line's comment as its style.
			if (stylesLines.size() < 2) {
				v.findViewById(R.id.spSubItemStyle).setVisibility(View.GONE);
			}
			else {
				Spinner spSubItemStyle = (Spinner) v.findViewById(R.id.spSubItemStyle);

				List<String> stylesList = new ArrayList<String>();
				int selectedStyleIndex = 0;
				for (int i = 0; i < stylesLines.size(); i++) {
					stylesList.add(stylesLines.get(i).getStyleName());

					// The style named like the line's comment is preselected; the last match wins,
					// and no match leaves the first entry.
					if (stylesLines.get(i).getStyleName() != null && stylesLines.get(i).getStyleName().equals(line.getComment())) {
						selectedStyleIndex = i;
					}
				}

				ArrayAdapter<String> stylesAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, stylesList);
				stylesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spSubItemStyle.setAdapter(stylesAdapter);
				spSubItemStyle.setSelection(selectedStyleIndex);

				// Without premium the spinner stays visible but locked, so saving keeps the
				// preselected style.
				if (editor.getPremiumManager().isPremium() == false) {
					spSubItemStyle.setEnabled(false);
				}
			}
		}
		else if (line.getLayer() == 2) {
			// Layer 2 lines get no time or style fields, only the format line; lines of any other
			// layer keep the visibility they were inflated with.
			v.findViewById(R.id.SubItemTextFormat).setVisibility(View.VISIBLE);
			v.findViewById(R.id.subTime).setVisibility(View.GONE);
			v.findViewById(R.id.spSubItemStyle).setVisibility(View.GONE);
			((TextView) v.findViewById(R.id.SubItemTextFormat))
					.setText("Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding\n");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.MsgEditItem))
				.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						saveItem(view, subtitleFile, itemIndex, editor);
						dialog.dismiss();
					}
				})
				.setNeutralButton(getString(R.string.Delete), new DialogInterface.OnClickListener() {
			    	// No explicit dismiss is needed here, since deleteItem dismisses the fragment
			    	// itself.
			    	public void onClick(final DialogInterface dialog, int which) {
						deleteItem();
			        }
				})
				.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_subtitleedit, null);
		populateItemViews(getActivity(), v, editor, itemIndex);
		dialogBuilder.setView(v);
		view = v;

		return dialogBuilder.create();
	}

	/**
	 * The times are always rebuilt as hours:minutes:seconds,millis from the four fields, so a
	 * start shown as 0, 01, 02 and 000 goes back as 0:01:02,000.
	 */
	public static void saveItem(View v, SubtitleObject subtitleFile, int itemIndex, EditorHost editor) {
		SubtitleLine line = subtitleFile.getLine(itemIndex);

		String lineText = ((EditText) v.findViewById(R.id.etSubItemText)).getText().toString();
		String startTime = ((EditText) v.findViewById(R.id.etSubItem_sh)).getText() + ":"
				+ ((EditText) v.findViewById(R.id.etSubItem_smin)).getText() + ":"
				+ ((EditText) v.findViewById(R.id.etSubItem_ssec)).getText() + ","
				+ ((EditText) v.findViewById(R.id.etSubItem_sms)).getText();
		String endTime = ((EditText) v.findViewById(R.id.etSubItem_eh)).getText() + ":"
				+ ((EditText) v.findViewById(R.id.etSubItem_emin)).getText() + ":"
				+ ((EditText) v.findViewById(R.id.etSubItem_esec)).getText() + ","
				+ ((EditText) v.findViewById(R.id.etSubItem_ems)).getText();
		// Only layer 1 lines carry a style; other lines pass null.
		String style = null;

		if (line.getLayer() == 1) {
			ArrayList<StyleLine> stylesLines = subtitleFile.getStyleLines();
			// Mirrors populateItemViews: the spinner is in use only with two or more styles, and
			// its positions follow the style lines' order.
			if (stylesLines.size() < 2)
				style = line.getComment();
			else
				style = stylesLines.get(((Spinner) v.findViewById(R.id.spSubItemStyle)).getSelectedItemPosition()).getStyleName();
		}
		
		new EditLine().configure(itemIndex, lineText, startTime, endTime, style).setHost(editor);
	}

	public SubtitleEditDialog setEditor(EditorHost editor) {
		this.editor = editor;
		return this;
	}
	
	public SubtitleEditDialog setItem(SubtitleObject subtitleFile, int index) {
		itemIndex = index;
		this.subtitleFile = subtitleFile;
		return this;
	}
	
	/**
	 * The delete command gets no index, so the line is marked by first making it the editor's only
	 * selection.
	 */
	private void deleteItem() {
		dismiss();

		editor.getSelection().selectSingle(itemIndex);

		new DeleteLines().setHost(editor);
	}

	/**
	 * Closes the dialog whenever the host pauses, since its state lives only in fields set through
	 * the setters.
	 */
	@Override
	public void onPause() {
		super.onPause(); 
		dismiss();
	}
	
}
