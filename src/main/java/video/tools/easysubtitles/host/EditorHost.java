package video.tools.easysubtitles.host;

import android.support.v7.widget.RecyclerView;

import com.app.ui.BaseActivity;

import video.tools.easysubtitles.command.CommandHistory;
import video.tools.easysubtitles.editor.LineSelection;
import video.tools.easysubtitles.editor.SubtitleObject;
import video.tools.easysubtitles.editor.Timestamped;
import video.tools.easysubtitles.helper.PremiumManager;

/**
 * Callback surface an editor component uses to reach the screen that owns it. Each getter returns
 * exactly the type named in its signature.
 */
public interface EditorHost {

  CommandHistory getSubtitles();

  void refreshList();

  void saveSubtitles();

  void closeSubtitles();

  LineSelection getEditor();

  SubtitleObject getSubtitleFile();

  BaseActivity getAdapter();

  boolean isModified();

  Timestamped getTimeline();

  RecyclerView getRecyclerView();

  PremiumManager getFileManager();
}
