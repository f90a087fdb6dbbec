/*
 * Links a subtitle to a video the user picks. A file chooser dialog reports a path. If the
 * subtitle and video paths match once their extensions are cut off, the video path is stored at
 * once. Otherwise a second dialog offers four radio choices: keep both names, rename the subtitle
 * after the video, rename the video after the subtitle, or give both a typed name. The single
 * `dialog` field holds whichever dialog was created last, and `videoFile` and `subtitleFile` are
 * set when the file is chosen and read by the second dialog.
 */
package video.tools.easysubtitles.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.filechooser.FileChooserAdapter;

import java.io.File;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.helper.SdCardErrorHandler;
import video.tools.easysubtitles.editor.SubtitleHistory;
import video.tools.easysubtitles.editor.SubtitleObject;

public class FileAssociateDialog {
	/**
	 * Called once an association has been carried out, including when a save or rename inside it
	 * failed, but not when either dialog is cancelled.
	 */
	public interface AssociateListener {
		public void onAssociated();
	}
	
	/**
	 * Reused for both dialogs; showVideoSelectDialog overwrites it, so every later view lookup
	 * goes to the select dialog.
	 */
	private Dialog dialog;
	private AssociateListener listener;

	private String selectedPath;

	private Context context;
	private Activity activity;
	private FileChooserAdapter fileAdapter;

	private SubtitleObject subtitles;
	/**
	 * Set in onFileChosen and read by the select dialog, so showVideoSelectDialog must only run
	 * after a file has been chosen.
	 */
	private File subtitleFile;
	private File videoFile;

	/**
	 * The same Activity serves as both the context and the activity.
	 */
	public FileAssociateDialog(SubtitleObject subtitles, Activity context, AssociateListener listener) {
		this.context = context;
		this.activity = context;
		this.listener = listener;
		this.subtitles = subtitles;
	}

	public void showAssociateDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

		dialogBuilder.setTitle(context.getString(R.string.VideoAssociate));
		dialogBuilder.setView(activity.getLayoutInflater().inflate(R.layout.dialog_file_open, null));

		dialogBuilder.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog = dialogBuilder.create();
		// The chooser list is looked up once the dialog is showing, when its inflated views can be
		// found.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				initFileChooser();
			}
		});

		dialog.show();
	}

	private void initFileChooser() {
		ListView fileChooser = (ListView) dialog.findViewById(R.id.ListFileChooser);

		fileAdapter = new FileChooserAdapter(context, fileChooser);
		fileChooser.setAdapter(fileAdapter);
		// Each path the adapter reports is taken as the chosen video.
		fileAdapter.setFolderListener(new FileChooserAdapter.FolderListener() {
			@Override
			public void onFolderChanged(String path) {
				selectedPath = path;
				onFileChosen();
			}
		});
	}

	private void onFileChosen() {
		videoFile = new File(selectedPath);
		subtitleFile = new File(subtitles.getPath());
		dialog.dismiss();

		// Whole absolute paths are compared, so a match needs the same folder and base name. For
		// example, /sd/movie.srt and /sd/movie.mp4 both give /sd/movie and are linked directly,
		// while the same names in two folders go to the select dialog.
		if (stripExtension(subtitleFile.getAbsolutePath()).equals(stripExtension(videoFile.getAbsolutePath()))) {
			subtitles.setVideoPath(videoFile.getAbsolutePath());
			listener.onAssociated();
		}
		else {
			showVideoSelectDialog();
		}
	}

	public void showVideoSelectDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

		dialogBuilder.setTitle(context.getString(R.string.VideoAssociate));
		dialogBuilder.setView(activity.getLayoutInflater().inflate(R.layout.dialog_file_video_select, null));

		dialogBuilder.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialogBuilder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				applyChoice();
			}
		});

		dialog = dialogBuilder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				initVideoNameLabel();
			}
		});

		dialog.show();
	}

	private void initVideoNameLabel() {
		((TextView) dialog.findViewById(R.id.video_associate_mvName)).setText(stripExtension(videoFile.getName()));

		// The name field stays hidden until the option to rename both files is checked.
		dialog.findViewById(R.id.video_associate_mvNameGroup).setVisibility(View.GONE);
		((RadioButton) dialog.findViewById(R.id.video_associate_mvBoth))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							dialog.findViewById(R.id.video_associate_mvNameGroup).setVisibility(View.VISIBLE);
						}
						else {
							dialog.findViewById(R.id.video_associate_mvNameGroup).setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * The radio buttons are tested in the order none, subtitle, video, both; with none checked
	 * nothing happens and the listener is not called.
	 */
	private void applyChoice() {
		if (((RadioButton) dialog.findViewById(R.id.video_associate_mvNone)).isChecked()) {
			dialog.dismiss();
			subtitles.setVideoPath(videoFile.getAbsolutePath());
			listener.onAssociated();
		}
		else if (((RadioButton) dialog.findViewById(R.id.video_associate_mvSub)).isChecked()) {
			dialog.dismiss();

			// Saving under the video's base name with the subtitle's own extension renames the
			// subtitle. For example, video /sd/v/clip.mp4 and subtitle /sd/s/old.srt give
			// /sd/v/clip.srt.
			String originalPath = subtitles.getPath();

			subtitles.setVideoPath(videoFile.getAbsolutePath());
			File newSubtitleFile = new File(stripExtension(videoFile.getAbsolutePath()) + extensionOf(subtitleFile.getName()));
			subtitles.setPath(newSubtitleFile.getAbsolutePath());

			// A save result of 0 counts as success; only then are the old history entry dropped,
			// the old file deleted and the new path recorded.
			if (subtitles.save() == 0) {
				SubtitleHistory.removeHistory(context, originalPath);
				new SdCardErrorHandler(activity, originalPath).deleteFile();

				SubtitleHistory.addHistory(context, subtitles.getPath());
				Toast.makeText(activity, activity.getString(R.string.MsgOperationSuccessful), Toast.LENGTH_LONG).show();
			}
			else {
				// Restoring the path keeps the object pointing at the file that is still on disk;
				// the video path stays set to the chosen video.
				subtitles.setPath(originalPath);
				Toast.makeText(activity, activity.getString(R.string.MsgOperationFailed), Toast.LENGTH_LONG).show();
			}

			listener.onAssociated();
		}
		else if (((RadioButton) dialog.findViewById(R.id.video_associate_mvVid)).isChecked()) {
			dialog.dismiss();

			// The video moves to the subtitle's folder and base name, so subtitle /sd/s/old.srt
			// and video /sd/v/clip.mp4 give /sd/s/old.mp4. The video path is updated only if the
			// rename succeeds.
			File newVideoFile = new File(stripExtension(subtitleFile.getAbsolutePath()) + extensionOf(videoFile.getName()));
			if (videoFile.renameTo(newVideoFile))
				subtitles.setVideoPath(newVideoFile.getAbsolutePath());
			else
				Toast.makeText(activity, activity.getString(R.string.MsgOperationFailed), Toast.LENGTH_LONG).show();
			listener.onAssociated();
		}
		else if (((RadioButton) dialog.findViewById(R.id.video_associate_mvBoth)).isChecked()) {
			// Both new names are built in the video's folder from the typed text, each keeping its
			// file's old extension. Typing film with clip.mp4 and old.srt gives film.mp4 and
			// film.srt there.
			String fileName = videoFile.getParent() + File.separator
					+ ((TextView) dialog.findViewById(R.id.video_associate_mvName)).getText();
			dialog.dismiss();

			// The history entry is removed before saving and added back on both outcomes, under
			// the new path or the original one.
			SubtitleHistory.removeHistory(context, subtitles.getPath());

			String originalPath = subtitles.getPath();

			File newSubtitleFile = new File(fileName + extensionOf(subtitleFile.getName()));
			File newVideoFile = new File(fileName + extensionOf(videoFile.getName()));

			subtitles.setPath(newSubtitleFile.getAbsolutePath());
			if (subtitles.save() == 0) {
				// The subtitle now lives under its new name only.
				if (!newSubtitleFile.equals(subtitleFile.getAbsoluteFile()))
					new SdCardErrorHandler(activity, originalPath).deleteFile();
				// The video is renamed only after the subtitle has saved under its new name. If
				// the rename fails, the video path keeps pointing at the old video.
				if (videoFile.renameTo(newVideoFile)) {
					subtitles.setVideoPath(newVideoFile.getAbsolutePath());
					Toast.makeText(activity, activity.getString(R.string.MsgOperationSuccessful), Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(activity, activity.getString(R.string.MsgOperationFailed) + ": video not renamed", Toast.LENGTH_LONG).show();
				}

				SubtitleHistory.addHistory(context, subtitles.getPath());
			}
			else {
				subtitles.setPath(originalPath);
				SubtitleHistory.addHistory(context, originalPath);
				Toast.makeText(activity, activity.getString(R.string.MsgOperationFailed), Toast.LENGTH_LONG).show();
			}

			listener.onAssociated();
		}
	}

	/**
	 * Cuts from the last dot, so /sd/movie.en.srt gives /sd/movie.en. A path with no dot, or only
	 * a leading one, comes back unchanged.
	 */
	private String stripExtension(String filePath) {
		if (filePath.lastIndexOf(".") > 0)
			return filePath.substring(0, filePath.lastIndexOf("."));
		else
			return filePath;
	}

	/**
	 * Returns the extension with its dot, so movie.srt gives .srt. A name with no dot, or only a
	 * leading one such as .srt, gives an empty string.
	 */
	private String extensionOf(String fileName) {
		if (fileName.lastIndexOf(".") > 0)
			return fileName.substring(fileName.lastIndexOf("."));
		else
			return "";
	}
}
