/*
 * Shows a file chooser filtered to all supported formats and reports the chosen path. show builds
 * the dialog, and once it is displayed setupChooser attaches the chooser. The path the chooser
 * passes to its folder callback is stored, handed to OpenListener.onFileSelected, and the dialog
 * then closes. Cancel dismisses the dialog and calls onCancel.
 */
package video.tools.easysubtitles.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.b.a.filechooser.FileChooserAdapter;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.helper.FilePatterns;

public class OpenDialog {

  private Activity activity;
  private Dialog dialog;
  private Context context;
  private FileChooserAdapter fileChooser;
  private OpenListener listener;
  private String selectedPath;

  // ---------------------------------------------------------------------------------------------------------------
  public OpenDialog(Activity activity, OpenListener listener) {

    this.context = activity;
    this.activity = activity;
    this.listener = listener;
  }

  // ---------------------------------------------------------------------------------------------------------------
  public void show() {

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(context.getString(R.string.FileOpen));
    builder.setView(activity.getLayoutInflater().inflate(R.layout.dialog_file_open, null));

    builder.setNegativeButton(context.getString(R.string.Cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (listener != null)   listener.onCancel();
          }
        });

    dialog = builder.create();
    // The chooser is attached in the show listener because its ListView is found in the dialog's
    // content, which is in place only once the dialog is shown.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        setupChooser();
      }
    });

    dialog.show();
  }

  // ---------------------------------------------------------------------------------------------------------------
  private void setupChooser() {

    ListView chooserView = (ListView) dialog.findViewById(R.id.ListFileChooser);

    fileChooser = new FileChooserAdapter(context, chooserView);
    fileChooser.setFilter(FilePatterns.getAllFormatsPattern());
    chooserView.setAdapter(fileChooser);
    // Every path the folder callback reports is taken as the selection; the dialog has no OK
    // button, so this callback is the only way to pick a file.
    fileChooser.setFolderListener(new FileChooserAdapter.FolderListener() {
      @Override
      public void onFolderChanged(String path) {
        selectedPath = path;
        confirmSelection();
      }
    });
  }

  // ---------------------------------------------------------------------------------------------------------------
  private void confirmSelection() {

    // The listener runs before the dialog is dismissed.
    listener.onFileSelected(selectedPath);
    dialog.dismiss();
  }

  // ---------------------------------------------------------------------------------------------------------------
  public interface OpenListener {

    void onFileSelected(String path);

    void onCancel();
  }
}
