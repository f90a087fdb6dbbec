package video.tools.easysubtitles.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.host.EditorHost;

/**
 * Scope spinner of a panel: position 0 is all lines, position 1 the lines selected in the editor.
 */
public class LinesFilterSpinner {
	private Spinner spinner;
	
	public void setup(Activity activity, View view, int spinnerId) {
		spinner = (Spinner) view.findViewById(spinnerId);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
			R.array.lines_filter_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	
	/**
	 * Returns null for all lines, otherwise the editor's selected line indices.
	 */
	public List<Integer> getSelectedLines(EditorHost host) {
		if(spinner.getSelectedItemPosition() == 0)
			return null;
		return host.getSelection().getSelectedLines();
	}
}
