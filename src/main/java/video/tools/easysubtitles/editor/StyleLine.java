/*
 * Represents a style definition row: it sits on layer 2 with times of -1, so header scans tell it
 * from timed lines.
 */
package video.tools.easysubtitles.editor;

public class StyleLine extends SubtitleLine {
	public int getLayer() {
		return 2;
	}
	
	public String getStartText() {
		return "[Style]";
	}
	
	public String getEndText() {
		return "";
	}
	
	public long getStartTime() {
		return -1;
	}
	
	public long getEndTime() {
		return -1;
	}
	
	/**
	 * Returns the text before the first comma, so "Default,Arial,20" gives "Default".
	 */
	public String getStyleName() {
		int limit = getText().indexOf(",");
		String name = getText().substring(0, limit);
		return name;
	}
	
	public String getComment() {
		return null;
	}
}
