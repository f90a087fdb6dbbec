/*
 * Splits the open subtitle into two new files at a time the user enters. The input dialog is
 * prefilled with half the last line's end time. On OK, a progress helper runs the split in its
 * onStart callback: it sorts each line by start time into part 1 or part 2, shifts part 2, saves
 * both next to the original and adds them to the history. onFinish then reports the folder the
 * parts went to.
 */
package video.tools.easysubtitles.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.b.a.dialog.ProgressDialogHelper;
import com.b.a.dialog.ProgressSource;

import java.io.File;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.editor.SubtitleHistory;
import video.tools.easysubtitles.editor.SubtitleLine;
import video.tools.easysubtitles.editor.SubtitleObject;

public class SplitDialog {
	private SplitCallback listener;

	private Context context;
	private Activity activity;
	private SubtitleObject subtitleFile;

	private Dialog dialog;
	
	public interface SplitCallback {

	}
	
	public SplitDialog(SubtitleObject subtitleFile, Activity context, SplitCallback listener) {
		this.context = context;
		this.activity = context;
		this.listener = listener;
		this.subtitleFile = subtitleFile;
	}

	/**
	 * Nothing is shown for a file with no lines, since filling the fields reads the last line.
	 */
	public void showSplitDialog() {
		// load dialog
		if (subtitleFile.getLineCount() == 0)
			return;
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		
		dialogBuilder.setTitle(context.getString(R.string.FileSplit));
		dialogBuilder.setView(activity.getLayoutInflater().inflate(R.layout.dialog_file_split, null));
		
		dialogBuilder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				splitFile();
			}
		});
		
		dialogBuilder.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		dialog = dialogBuilder.create();
		// The time fields are filled once the dialog is showing, when its views can be found.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				fillSplitTimeFields();
			}
		});
		
		dialog.show();
	}

	private void fillSplitTimeFields() {
		// The suggestion is half of the last line's end time, not a point between lines. For
		// example, an end of 00:10:00,000 suggests 00:05:00,000, which fills the fields with 00,
		// 05, 00 and 000.
		SubtitleLine lastLine = subtitleFile.getLine(subtitleFile.getLineCount() - 1);
		SubtitleLine suggestedSplitLine = new SubtitleLine("", lastLine.getStartText(), lastLine.getEndText());
		suggestedSplitLine.setEndTime(suggestedSplitLine.getEndTime() / 2);
		
		// The text is expected as hours:minutes:seconds,millis; each step takes the part before
		// the next separator and keeps the rest.
		String textTime = suggestedSplitLine.getEndText();
		int separatorIndex = textTime.indexOf(":");
		((EditText) dialog.findViewById(R.id.etSplitTime_fh)).setText(textTime.subSequence(0, separatorIndex));

		textTime = textTime.substring(separatorIndex + 1, textTime.length());
		separatorIndex = textTime.indexOf(":");
		((EditText) dialog.findViewById(R.id.etSplitTime_fmin)).setText(textTime.subSequence(0, separatorIndex));

		textTime = textTime.substring(separatorIndex + 1, textTime.length());
		separatorIndex = textTime.indexOf(",");
		((EditText) dialog.findViewById(R.id.etSplitTime_fsec)).setText(textTime.subSequence(0, separatorIndex));

		textTime = textTime.substring(separatorIndex + 1, textTime.length());
		((EditText) dialog.findViewById(R.id.etSplitTime_fms)).setText(textTime);
	}

	private void splitFile() {
		// This local helper shadows the field, which is why the input dialog is reached as
		// SplitDialog.this.dialog.
		ProgressDialogHelper dialog = new ProgressDialogHelper(activity);
		dialog.setProgressSource(new ProgressSource() {
			@Override
			public int getProgress() {
				// No step-by-step progress is reported.
				return 0;
			}

			@Override
			public void onStart() {
				// parse split time
				String splitTime = ((EditText) SplitDialog.this.dialog.findViewById(R.id.etSplitTime_fh)).getText() + ":"
						+ ((EditText) SplitDialog.this.dialog.findViewById(R.id.etSplitTime_fmin)).getText() + ":"
						+ ((EditText) SplitDialog.this.dialog.findViewById(R.id.etSplitTime_fsec)).getText() + ","
						+ ((EditText) SplitDialog.this.dialog.findViewById(R.id.etSplitTime_fms)).getText();

				String originalPath = subtitleFile.getPath();

				// The typed time is turned into milliseconds by parsing it as the end of a
				// throwaway line.
				long splitMs = new SubtitleLine("", splitTime, splitTime).getEndTime();
				// Part names are appended to the full original path, so /sd/movie.srt gives
				// /sd/movie.srt_part1.srt and /sd/movie.srt_part2.srt.
				SubtitleObject part1 = SubtitleObject.create(originalPath + "_part1.srt", context);
				SubtitleObject part2 = SubtitleObject.create(originalPath + "_part2.srt", context);

				for (int lineIndex = 0; lineIndex < subtitleFile.getLineCount(); lineIndex++) {
					SubtitleLine oldLine = subtitleFile.getLine(lineIndex);

					// Only the start time decides. A line starting before the split stays whole in
					// part 1 even if it ends after it, and a line starting exactly at the split
					// goes to part 2. Each line is rebuilt, so the parts hold their own line
					// objects.
					if (oldLine.getStartTime() < splitMs)
						part1.addLine(new SubtitleLine(oldLine.getText(), oldLine.getStartText(), oldLine.getEndText()));
					else
						part2.addLine(new SubtitleLine(oldLine.getText(), oldLine.getStartText(), oldLine.getEndText()));
				}

				// The shift amount is how far the first part 2 line starts after the split. For
				// example, a start of 305000 with a split of 300000 gives 5000. A split after the
				// last start leaves part 2 empty, with nothing to shift.
				if (part2.getLineCount() > 0) {
					long part2shiftValue = part2.getLine(0).getStartTime() - splitMs;
					part2.shiftLines(0, part2.getLines().size() - 1, part2shiftValue, 1);
				}

				// The original file is not written here.
				part1.save();
				part2.save();
				SplitDialog.this.dialog.dismiss();

				SubtitleHistory.addHistory(context, part2.getPath());
				SubtitleHistory.addHistory(context, part1.getPath());
			}

			@Override
			public void onFinish() {
				// Both parts lie in the original file's folder, which the message names.
				Toast.makeText(context, context.getString(R.string.MsgSplitFinished) + new File(subtitleFile.getPath()).getParentFile().getAbsolutePath(),
						Toast.LENGTH_LONG).show();
			}
		});

		dialog.setTitle(context.getString(R.string.MsgProcessing));
		dialog.setMessage(context.getString(R.string.MsgWait));
		dialog.start();
	}
}
