/*
 * Asks for a folder, a name and a subtitle type, then creates, copies or renames a subtitle file
 * depending on mode. Mode 0 creates an empty file, mode 1 saves the current subtitles under the
 * new path, and mode 2 does the same and then deletes the old file. show builds the dialog,
 * setupViews wires the chooser, name field and type spinner once the dialog is displayed, and OK
 * dispatches on mode. Every path is the chooser's folder plus the typed name plus the spinner's
 * extension, and a file already at that path stops the save with an error.
 */
package video.tools.easysubtitles.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.b.a.dialog.GenericDialog;
import com.b.a.dialog.ProgressDialogHelper;
import com.b.a.dialog.ProgressSource;
import com.b.a.filechooser.FileChooserAdapter;

import java.io.File;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.editor.SubtitleHistory;
import video.tools.easysubtitles.editor.SubtitleObject;
import video.tools.easysubtitles.helper.FilePatterns;
import video.tools.easysubtitles.helper.SdCardErrorHandler;

public class SaveDialog {

  /**
   * The extension appended to every saved path; it is .srt until the spinner picks another.
   */
  private String extension;
  private String initialName;
  /**
   * 0 is new, 1 is save as and 2 is rename. The mode picks the title and the OK action, and
   * decides whether setupViews fills in the current file.
   */
  private int mode;
  private Dialog dialog;
  private Activity activity;
  private Context context;
  private FileChooserAdapter folderChooser;
  private SaveListener listener;
  private SubtitleObject subtitles;
  /**
   * Path of the file being renamed. rename sets it before the save starts, and onFinish deletes
   * that file once the copy is saved.
   */
  private String oldPath;
  /**
   * Written in onStart and read in onFinish, so onFinish reports, or deletes the old file, only
   * after a successful write.
   */
  private boolean saved;

  // ---------------------------------------------------------------------------------------------------------------
  public SaveDialog(int mode, SubtitleObject subtitles, Activity activity, SaveListener listener) {

    this.context = activity;
    this.activity = activity;
    this.listener = listener;
    this.extension = ".srt";
    this.subtitles = subtitles;
    this.mode = mode;
    this.initialName = null;
  }

  // ---------------------------------------------------------------------------------------------------------------
  public SaveDialog setInitialName(String initialName) {

    this.initialName = initialName;
    return this;
  }

  // ---------------------------------------------------------------------------------------------------------------
  public void show() {

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // A mode other than 0 to 2 leaves the dialog untitled, and its OK does nothing.
    switch (mode) {
      case 0:
        builder.setTitle(context.getString(R.string.FileNew));
        break;
      case 1:
        builder.setTitle(context.getString(R.string.FileSaveAs));
        break;
      case 2:
        builder.setTitle(context.getString(R.string.FileRename));
        break;
    }
    builder.setView(activity.getLayoutInflater().inflate(R.layout.dialog_file_new, null));

    builder.setPositiveButton(context.getString(R.string.OK),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (mode) {
              case 0:
                saveNew();
                break;
              case 1:
                saveAs();
                break;
              case 2:
                rename();
                break;
            }
          }
        });
    builder.setNegativeButton(context.getString(R.string.Cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

    dialog = builder.create();
    // setupViews runs on show because it looks up the chooser, the name field and the spinner in
    // the dialog's content.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        setupViews();
      }
    });
    dialog.show();
  }

  // ---------------------------------------------------------------------------------------------------------------
  private void setupViews() {

    ListView chooserView = (ListView) dialog.findViewById(R.id.ListFileChooser);
    folderChooser = new FileChooserAdapter(context, chooserView);

    folderChooser.setFilter(FilePatterns.getAllFormatsPattern());
    chooserView.setAdapter(folderChooser);
    folderChooser.setFolderListener(new FileChooserAdapter.FolderListener() {
      @Override
      public void onFolderChanged(String filePath) {
        File path = new File(filePath);
        String name = path.getName();
        // The name field gets the file name without its last extension: notes.v2.srt gives
        // notes.v2, and a name whose only dot comes first, like .hidden, is kept whole.
        String shortName = name.lastIndexOf(".") > 0 ? name.substring(0, name.lastIndexOf(".")) : name;
        ((EditText) dialog.findViewById(R.id.etFilename)).setText(shortName);
      }
    });

    // initialName is applied after the listener is set; in modes 1 and 2 the block below replaces
    // it with the current file's name.
    if (initialName != null)
      ((EditText) dialog.findViewById(R.id.etFilename)).setText(initialName);

    // Spinner
    Spinner spinner = (Spinner) dialog.findViewById(R.id.spSubtitleType);
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
        R.array.subtitle_types_array, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);

    spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(android.widget.AdapterView<?> parent, View view, int pos,
          long id) {
        switch (pos) {
          // default sits before case 0 and falls through into it, so any unknown position gives
          // .srt.
          default:
          case 0:
            extension = ".srt";
            break;
          case 1:
            extension = ".ssa";
            break;
          case 2:
            extension = ".ass";
            break;
          case 3:
            extension = ".smi";
            break;
          case 4:
            extension = ".sami";
            break;
        }
      }

      @Override
      public void onNothingSelected(android.widget.AdapterView<?> parent) {
      }
    });

    // Save As
    if (mode == 1 || mode == 2) {
      // The name field and the spinner are both taken from the current path, which needs an
      // extension in its file name.
      File file = new File(subtitles.getPath());

      // update file browser and filename from initial path
      folderChooser.loadFolder(file.getParent());
      ((EditText) dialog.findViewById(R.id.etFilename)).setText(
          file.getName().substring(0, file.getName().lastIndexOf(".")));

      // setup the spinner according to the file extension
      String ext = file.getName().substring(file.getName().lastIndexOf('.'), file.getName()
          .length()).toLowerCase();

      // The extension is lowercased first, so MOVIE.SRT selects position 0; an unlisted extension
      // leaves the spinner where it was.
      if (ext.equals(".srt"))
        spinner.setSelection(0);
      else if (ext.equals(".ssa"))
        spinner.setSelection(1);
      else if (ext.equals(".ass"))
        spinner.setSelection(2);
      else if (ext.equals(".smi"))
        spinner.setSelection(3);
      else if (ext.equals(".sami"))
        spinner.setSelection(4);
    }
  }

  // ---------------------------------------------------------------------------------------------------------------
  private void saveNew() {

    // For example, folder /sdcard/subs, name movie and .ass give /sdcard/subs/movie.ass.
    String path = folderChooser.getCurrentPath() + File.separator
        + ((EditText) dialog.findViewById(R.id.etFilename)).getText() + extension;
    if (rejectIfExists(path))
      return;

    // create and save new file
    if (new SdCardErrorHandler(context, path).createFile("")) {

      SubtitleObject newSubs = SubtitleObject.create(path, context);
      newSubs.save();
      SubtitleHistory.addHistory(context, path);

      // return new subtitle object to the host activity
      listener.onSaved(newSubs);
    }
  }

  // ---------------------------------------------------------------------------------------------------------------
  private void saveAs() {

    saveWithProgress();
  }

  // ---------------------------------------------------------------------------------------------------------------
  private void saveWithProgress() {

    // The path is checked here and then built again in onStart from the same views.
    String path = folderChooser.getCurrentPath() + File.separator
        + ((EditText) dialog.findViewById(R.id.etFilename)).getText() + extension;
    if (rejectIfExists(path))
      return;

    ProgressDialogHelper progress = new ProgressDialogHelper(activity);
    progress.setProgressSource(new ProgressSource() {
      @Override
      public void onStart() {

        saved = false;
        String path = folderChooser.getCurrentPath() + File.separator
            + ((EditText) dialog.findViewById(R.id.etFilename)).getText() + extension;

        if (new SdCardErrorHandler(context, path).createFile("")) {

          SubtitleObject newSub = SubtitleObject.create(path, context);
          // The new object takes the current lines and, if set, the title. Afterwards subtitles
          // points to the new object, so onFinish reports the copy.
          newSub.setLines(subtitles.getLines());
          if(subtitles.getTitle() != null)
            newSub.setTitle(subtitles.getTitle());
          newSub.onFinish();
          newSub.save();
          SubtitleHistory.addHistory(context, path);
          subtitles = newSub;
          saved = true;
        }
      }

      @Override
      public void onFinish() {
        if (!saved)
          return;
        // Rename deletes the old file and its history entry only after a successful save, so a
        // failed write keeps the original.
        if (mode == 1) {
          listener.onSaved(subtitles);
        } else if (mode == 2) {
          new File(oldPath).delete();
          SubtitleHistory.removeHistory(context, oldPath);
          listener.onSaved(subtitles);
        }
      }

      @Override
      public int getProgress() {
        return 0;
      }
    });
    progress.setTitle(context.getString(R.string.MsgProcessing));
    progress.setMessage(context.getString(R.string.MsgWait));
    progress.start();
  }

  // ---------------------------------------------------------------------------------------------------------------
  private void rename() {

    // oldPath must be read here, before saveWithProgress replaces subtitles with the new object.
    oldPath = subtitles.getPath();
    saveWithProgress();
  }

  // ---------------------------------------------------------------------------------------------------------------
  private boolean rejectIfExists(String path) {

    // When the path exists, shows a one-button error and returns true. Both labels are OK and both
    // actions do nothing, so the caller simply stops.
    if (new SdCardErrorHandler(context, path).fileExists()) {
      new GenericDialog(context, new GenericDialog.DialogActions() {
        @Override
        public void onConfirm() {
        }

        @Override
        public void onCancel() {
        }
      })
          .setLabels(R.string.Error, R.string.MsgErrorFileExist, R.string.OK, R.string.OK)
          .hideNegativeButton()
          .show();
      return true;
    }
    return false;
  }

  // ---------------------------------------------------------------------------------------------------------------
  public interface SaveListener {

    void onSaved(SubtitleObject subtitles);
  }
}
