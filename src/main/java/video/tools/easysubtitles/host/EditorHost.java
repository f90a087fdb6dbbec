/*
 * Declares what an editor component may ask of the screen that owns it: the command history,
 * selection, subtitle file, player, list view and premium manager, plus requests to close the
 * tool, reload the subtitle or refresh the list.
 */
package video.tools.easysubtitles.host;

import android.support.v7.widget.RecyclerView;

import com.app.ui.BaseActivity;

import video.tools.easysubtitles.command.CommandHistory;
import video.tools.easysubtitles.editor.LineSelection;
import video.tools.easysubtitles.editor.SubtitleObject;
import video.tools.easysubtitles.editor.Timestamped;
import video.tools.easysubtitles.helper.PremiumManager;

/**
 * Callback surface an editor component uses to reach the screen that owns it.
 */
public interface EditorHost {

  CommandHistory getCommandHistory();

  void closeTool();

  void reloadSubtitle();

  void refreshList();

  LineSelection getSelection();

  SubtitleObject getSubtitleFile();

  BaseActivity getActivity();

  boolean isModified();

  Timestamped getPlayer();

  RecyclerView getRecyclerView();

  PremiumManager getPremiumManager();
}
