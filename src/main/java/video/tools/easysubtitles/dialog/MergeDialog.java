/*
 * Merges two subtitle sets into one through a dialog with two file choosers, a merge-type spinner
 * and an output name field. When the editor already holds subtitles, they take the place of the
 * left file: the left chooser and the name field are hidden, and the result is changed in place
 * and handed back unsaved. Otherwise both files are loaded and the result is saved under the typed
 * name in the left file's folder. OK calls confirmMerge, whose progress onStart drives runStep
 * from step 0, each step calling the next, and whose onFinish reports through MergeListener only
 * if step 4 set loaded.
 */
package video.tools.easysubtitles.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.b.a.dialog.ProgressDialogHelper;
import com.b.a.dialog.ProgressSource;
import com.b.a.filechooser.FileChooserAdapter;

import java.io.File;
import java.util.ArrayList;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.editor.SubtitleLine;
import video.tools.easysubtitles.editor.SubtitleObject;
import video.tools.easysubtitles.helper.FilePatterns;
import video.tools.easysubtitles.helper.SubtitleLoader;

public class MergeDialog {

  private Activity activity;
  private Dialog dialog;
  private Context context;
  private SubtitleObject currentSubtitles;
  private SubtitleObject sourceSubtitles;
  /**
   * True when the constructor got non-null subtitles; it decides which views are shown, whether
   * step 1 loads a left file and whether step 4 saves.
   */
  private boolean hasCurrentSubtitles;
  private MergeListener listener;
  private String leftPath, rightPath;
  private String outputName;
  /**
   * Cleared before the step chain starts and set to true only in step 4, so onFinish can tell
   * whether the whole chain ran.
   */
  private boolean loaded;
  private SubtitleObject mergedSubtitles;
  private SubtitleLoader loader;
  /**
   * Spinner position: 0 appends, 1 mixes and sorts, and any other value matches lines by start
   * time. It stays 0 until the spinner reports a selection.
   */
  private int mergeType;

  // views
  private FileChooserAdapter leftChooser, rightChooser;

  // ---------------------------------------------------------------------------------------------------------------
  public MergeDialog(Activity activity, SubtitleObject currentSubs, MergeListener listener) {

    context = activity;
    this.activity = activity;
    this.listener = listener;
    mergeType = 0;
    this.currentSubtitles = currentSubs;
    if(currentSubs==null)
      hasCurrentSubtitles=false;
    else
      hasCurrentSubtitles=true;
  }

  // ---------------------------------------------------------------------------------------------------------------
  public void show() {

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(context.getString(R.string.FileMerge));
    builder.setView(activity.getLayoutInflater().inflate(
            R.layout.dialog_file_merge, null));

    builder.setNegativeButton(context.getString(R.string.Cancel),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });

    builder.setPositiveButton(context.getString(R.string.OK),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                confirmMerge();
              }
            });

    dialog = builder.create();

    // setupViews runs from the show listener because it looks up views in the dialog's content,
    // which the AlertDialog has in place only once it is shown.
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

    // ---- File chooser
    if(!hasCurrentSubtitles) {
      // The left chooser exists only without current subtitles, and confirmMerge and step 0 read
      // leftChooser only in that case.
      ListView list1 = (ListView) dialog.findViewById(R.id.ListFileChooser1);
      leftChooser = new FileChooserAdapter(context, list1);
      leftChooser.setFilter(FilePatterns.getSubtitlePattern());
      list1.setAdapter(leftChooser);
      leftChooser.setSelectionListener(new FileChooserAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged() {
          MergeDialog.this.onSelectionChanged();
        }
      });
    }else{
      dialog.findViewById(R.id.ListFileChooser1).setVisibility(View.GONE);
    }
    ListView list2 = (ListView) dialog.findViewById(R.id.ListFileChooser2);
    rightChooser = new FileChooserAdapter(context, list2);
    rightChooser.setFilter(FilePatterns.getSubtitlePattern());
    list2.setAdapter(rightChooser);
    rightChooser.setSelectionListener(new FileChooserAdapter.SelectionListener() {
      @Override
      public void onSelectionChanged() {
        MergeDialog.this.onSelectionChanged();
      }
    });

    // ---- Spinner
    Spinner spinner = (Spinner) dialog.findViewById(R.id.spMergeType);
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
            R.array.merge_types_array, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);

    spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(android.widget.AdapterView<?> parent, View view, int pos,
                                 long id) {
        mergeType = pos;
      }

      @Override
      public void onNothingSelected(android.widget.AdapterView<?> parent) {
      }
    });

    // With current subtitles nothing is saved here, so the output name field is hidden.
    if(hasCurrentSubtitles){
      dialog.findViewById(R.id.etFilename).setVisibility(View.GONE);
    }
  }


  // -------------------------------------------------------------------------------------------------------------
  private void onSelectionChanged() {
  }

  // ---------------------------------------------------------------------------------------------------------------
  private void confirmMerge() {

    // A left selection is required only when no current subtitles were given; a right selection is
    // always required.
    if ((!hasCurrentSubtitles && leftChooser.getSelectedName() == null) || rightChooser.getSelectedName() == null) {
      Toast.makeText(context, context.getString(R.string.MsgPleaseSelectFile),
              Toast.LENGTH_LONG).show();
      return;
    }

    loaded = false;

    ProgressDialogHelper progress = new ProgressDialogHelper(activity);
    progress.setProgressSource(new ProgressSource() {
      @Override
      public void onStart() {
        runStep(0);
      }

      @Override
      public void onFinish() {
        // Any chain that has not reached step 4, such as one stopped by a failed load, leaves
        // loaded false, so the user gets an error and the listener is not called.
        if (!loaded) {
          Toast.makeText(context, context.getString(R.string.MsgFileErrorLoading),
                  Toast.LENGTH_LONG).show();
          return;
        }
        listener.onMerged(mergedSubtitles);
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
  private void runStep(int step) {

    switch (step) {
      case 0:
        if(!hasCurrentSubtitles) {
          // Each path joins the chooser's folder and the selected name, so folder /sdcard/subs and
          // name a.srt give /sdcard/subs/a.srt.
          leftPath = leftChooser.getCurrentPath() + File.separator + leftChooser.getSelectedName();
          outputName = ((EditText) dialog.findViewById(R.id.etFilename)).getText().toString();
          // The typed name goes into the left file's folder as typed, with no extension added:
          // left /sdcard/subs/a.srt and name out give /sdcard/subs/out.
          outputName = new File(leftPath).getParent() + File.separator + outputName;
        }
        rightPath = rightChooser.getCurrentPath() + File.separator + rightChooser.getSelectedName();
        // Current subtitles already stand in for the left file, so the chain skips its load and
        // goes straight to step 2.
        if(!hasCurrentSubtitles)   runStep(1);
        else                       runStep(2);

        break;

      case 1:
        // loader is reused by steps 1 and 2. Each onLoaded reads loader before the next step
        // replaces it. onFailed does nothing, so the chain stops and loaded stays false.
        loader = new SubtitleLoader(activity,
                new SubtitleLoader.LoaderListener() {
                  @Override
                  public void onLoaded() {
                    currentSubtitles = loader.getSubtitle();
                    runStep(2);
                  }

                  @Override
                  public void onFailed() {
                  }
                });
        loader.loadFile(leftPath);
        break;

      case 2:
        loader = new SubtitleLoader(activity,
                new SubtitleLoader.LoaderListener() {
                  @Override
                  public void onLoaded() {
                    sourceSubtitles = loader.getSubtitle();
                    runStep(3);
                  }

                  @Override
                  public void onFailed() {
                  }
                });
        loader.loadFile(rightPath);
        break;

      case 3:

        // Each merge method finishes by calling runStep(4) itself.
        if (mergeType == 0)
          mergeAppend();
        else if (mergeType == 1)
          mergeMix();
        else
          mergeMixMatch();
        break;

      case 4:
        // Only a merge of two loaded files is written to disk; with current subtitles the listener
        // receives the changed object unsaved.
        if(!hasCurrentSubtitles) {
          mergedSubtitles.setPath(outputName);
          mergedSubtitles.save();
        }
        loaded=true;
    }
  }

  // ----
  private void mergeAppend() {
    Log.d("ES_SUBTITLEMERGEHELPER", "Merge Append");
    // The shift happens only when both sides have lines; if either side is empty, the source lines
    // are appended unshifted.
    if(currentSubtitles.getLineCount() != 0 && (sourceSubtitles.getLineCount() != 0)){
        long lastTime = currentSubtitles.getLine(currentSubtitles.getLineCount() - 1).getEndTime();
        long delay = sourceSubtitles.getLine(0).getStartTime();
        // shiftLines gets every source index and the value lastTime + delay, so a last current end
        // of 60000 and a first source start of 2000 pass 62000.
        sourceSubtitles.shiftLines(0, sourceSubtitles.getLines().size() - 1, lastTime + delay, 1.0f);
    }

    int len = sourceSubtitles.getLineCount();
    // Lines are added to currentSubtitles itself, so with current subtitles the editor's own
    // object is changed in place.
    for(int i=0; i<len; i++)
      currentSubtitles.addLine(sourceSubtitles.getLine(i));

    mergedSubtitles = currentSubtitles;
    runStep(4);
  }

  // ----
  private void mergeMix() {
    Log.d("ES_SUBTITLEMERGEHELPER", "Merge Mix");
    int len = sourceSubtitles.getLineCount();
    for(int i=0; i<len; i++)
      currentSubtitles.addLine(sourceSubtitles.getLine(i));

    // sortLines orders the combined lines; unlike mergeMixMatch, lines with close start times stay
    // separate.
    currentSubtitles.sortLines();

    mergedSubtitles = currentSubtitles;
    runStep(4);
  }

  // ----
  private void mergeMixMatch() {
    Log.d("ES_SUBTITLEMERGEHELPER", "Merge Mix Match");
    ArrayList<SubtitleLine> result = new ArrayList<>();
    // The limit is the span of this sample line, from 0,000 to 0,500, measured in the units
    // getStartTime returns.
    SubtitleLine exLine= new SubtitleLine("", "00:00:00,000", "00:00:00,500");

    // work out what we count as equal start times
    long limit = exLine.getEndTime() - exLine.getStartTime();

    // This is a two-index merge. i1 walks the current lines and i2 the source lines, and each pass
    // advances at least one of them, so the loop ends after at most l1 + l2 passes with both lists
    // used up. The output is in start order when both inputs are.
    int i1 = 0, i2 = 0, l1 = currentSubtitles.getLineCount(), l2 = sourceSubtitles.getLineCount();

    while (i1 + i2 < l1 + l2) {

      //  reached end of current, add all lines from second
      if (i1 == l1) {
        result.add(sourceSubtitles.getLine(i2));
        i2++;
      }

      //  reached end of second, add all from current
      else if (i2 == l2) {
        result.add(currentSubtitles.getLine(i1));
        i1++;
      }

      // continue merge
      else {

        SubtitleLine currentLine = currentSubtitles.getLine(i1);
        SubtitleLine sourceLine = sourceSubtitles.getLine(i2);

        // Similar start times, let's merge the lines
        if (Math.abs(currentLine.getStartTime() - sourceLine.getStartTime()) < limit) {

          // Starts closer than limit become one line: the current text, a newline, then the source
          // text, with the current line's start and end. For example, if limit is 500, starts 1000
          // and 1300 differ by 300 and are joined, while 1000 and 1600 stay apart.
          result.add(new SubtitleLine(currentLine.getText() + "\n" + sourceLine.getText(),
                  currentLine.getStartText(),
                  currentLine.getEndText())
          );
          i1++;
          i2++;
        }
        // current is before second line, just add it
        else if (currentLine.getStartTime() < sourceLine.getStartTime()) {
          result.add(new SubtitleLine(currentLine.getText(),
                  currentLine.getStartText(),
                  currentLine.getEndText()));
          i1++;
        }
        // add source line timing
        else {
          // Otherwise the source line starts first and goes in alone with its own timing.
          result.add(new SubtitleLine(sourceLine.getText(),
                  sourceLine.getStartText(),
                  sourceLine.getEndText()));
          i2++;
        }
      }
    }

    // Without current subtitles, a fresh object at outputName receives the result and keeps the
    // left file's title. A left file without one (an .srt) leaves the new file its own.
    if(hasCurrentSubtitles){
      mergedSubtitles = currentSubtitles;
    }else{
      mergedSubtitles = SubtitleObject.create(outputName, context);
      if(currentSubtitles.getTitle() != null)
        mergedSubtitles.setTitle(currentSubtitles.getTitle());
    }
    // The merged list goes into whichever object was chosen above, so with current subtitles the
    // editor's object receives it.
    mergedSubtitles.replaceLines(result);

    runStep(4);
  }

  // ---------------------------------------------------------------------------------------------------------------
  public interface MergeListener {

    /**
     * Called from the progress onFinish with the merged subtitles, and only after step 4 has run.
     */
    void onMerged(SubtitleObject sub);
  }
}
