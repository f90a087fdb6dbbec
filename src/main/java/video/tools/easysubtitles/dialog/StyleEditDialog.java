/*
 * Lets the user pick a style from the file's style lines and applies it through a ReplaceText
 * command on the editor host. The spinner is filled when the dialog is created, preselecting the
 * style of the first selected line. For that reason setEditor and setSubtitleFile must both be
 * called before the dialog is shown. The spinner helper and the save method are static and take
 * their view and file as arguments.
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
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.command.ReplaceText;
import video.tools.easysubtitles.host.EditorHost;
import video.tools.easysubtitles.editor.StyleLine;
import video.tools.easysubtitles.editor.SubtitleLine;
import video.tools.easysubtitles.editor.SubtitleObject;

public class StyleEditDialog extends DialogFragment {
	private View view;
	private int itemIndex;
	private SubtitleObject subtitleFile;
	private EditorHost editor;

	/**
	 * Preselects the style whose name equals the line's comment; if several match the last one
	 * wins, and with no match the first entry is selected. Entries keep the order of the style
	 * lines, so a spinner position indexes straight into them.
	 */
	public static void populateStyleSpinner(Context context, View v, SubtitleObject subtitleFile, int itemIndex) {
		SubtitleLine line = subtitleFile.getLine(itemIndex);
		ArrayList<StyleLine> stylesLines = subtitleFile.getStyleLines();
		Spinner spSubItemStyle = (Spinner) v.findViewById(R.id.spSubItemStyle);

		List<String> stylesList = new ArrayList<String>();
		int selectedStyleIndex = 0;
		for (int i = 0; i < stylesLines.size(); i++) {
			stylesList.add(stylesLines.get(i).getStyleName());

			if (stylesLines.get(i).getStyleName() != null && stylesLines.get(i).getStyleName().equals(line.getComment())) {
				selectedStyleIndex = i;
			}
		}

		ArrayAdapter<String> stylesAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, stylesList);
		stylesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSubItemStyle.setAdapter(stylesAdapter);
		spSubItemStyle.setSelection(selectedStyleIndex);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.MsgEditItem))
				.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						saveStyle(view, subtitleFile, itemIndex, editor);
						dialog.dismiss();
					}
				})
				.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_style, null);
		populateStyleSpinner(getActivity(), v, subtitleFile, itemIndex);
		dialogBuilder.setView(v);
		view = v;

		return dialogBuilder.create();
	}

	public static void saveStyle(View v, SubtitleObject subtitleFile, int itemIndex, EditorHost editor) {
		ArrayList<StyleLine> stylesLines = subtitleFile.getStyleLines();
		// A file without style lines has none to apply.
		if (stylesLines.isEmpty())
			return;
		// The spinner position picks from the same list the spinner was built from.
		String style = stylesLines.get(((Spinner) v.findViewById(R.id.spSubItemStyle)).getSelectedItemPosition()).getStyleName();

		new ReplaceText().configure(style).setHost(editor);
	}

	public StyleEditDialog setEditor(EditorHost editor) {
		this.editor = editor;
		// The style of the first selected line is the one preselected.
		itemIndex = editor.getSelection().getFirstSelected();
		return this;
	}
	
	public StyleEditDialog setSubtitleFile(SubtitleObject subtitleFile) {
		this.subtitleFile = subtitleFile;
		return this;
	}

	/**
	 * The dialog closes whenever the host pauses, so it never stays open across a pause; its state
	 * lives only in fields set through the setters.
	 */
	@Override
	public void onPause() {
		super.onPause(); 
		dismiss();
	}
	
}
