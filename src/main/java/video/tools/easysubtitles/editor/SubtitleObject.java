/*
 * Keeps the parsed lines of one subtitle file in memory and tracks whether they differ from the
 * file on disk: each edit sets the modified flag and a successful save clears it. create picks a
 * parser subclass from the file extension and sets its path; load then opens that path with the
 * chosen encoding and hands the stream to the subclass's parse, and save writes the subclass's
 * toText output back. getStyleLines and indexOfText scan only the rows up to the first timed line.
 */
package video.tools.easysubtitles.editor;

import android.content.Context;
import android.util.Log;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import video.tools.easysubtitles.helper.EncodingList;
import video.tools.easysubtitles.helper.SdCardErrorHandler;

/**
 * Base for the format parsers. Holds the lines, a modified flag and an encoding index. Sends
 * [path, videoPath] to subject whenever either of them changes.
 */
public abstract class SubtitleObject {
	protected ArrayList<SubtitleLine> lines;
	private boolean modified;
	protected String title;
	private String videoPath;
	private int encoding;
	private SdCardErrorHandler file;
	private Context context;
	/**
	 * A BehaviorSubject replays its latest value to new subscribers, so a later subscriber still
	 * gets the current paths; the constructor sends [null, null] first.
	 */
	private Subject<String[]> subject = BehaviorSubject.create();
	
	public SubtitleObject(Context context) {
		this.context = context;
		modified = false;
		encoding = 0;
		lines = new ArrayList<SubtitleLine>();
		videoPath = null;
		publishState();
	}
	
	public void onFinish() {}
	
	public abstract ArrayList<SubtitleLine> parse(InputStream content, String enc);
	public abstract String toText();
	
	protected void onLineAdded(SubtitleLine line) {}
	public boolean supportsStyles() {
		return false;
	}
	
	/**
	 * Each time is rescaled around the first line's start as new = (old - base) * vy + vx, so the
	 * first line starts exactly at vx. With base 10000, vy 1.5 and vx 20000, a line at 12000 moves
	 * to 23000. Only a partial range is re-sorted, since it may now be out of order with the lines
	 * around it.
	 */
	public void shiftLines(int first, int last, long vx, float vy) {
		Log.d("ES_SUBTITLEOBJECT", "Vector to apply: offset=" + vx + ", coef=" + vy);
		long base = lines.get(first).getStartTime();
		for(int i = first; i <= last; i++) {
			Float start = ((lines.get(i).getStartTime() - base) * vy) + vx;
			lines.get(i).setStartTime(start.longValue());
			Float end = ((lines.get(i).getEndTime() - base) * vy) + vx;
			lines.get(i).setEndTime(end.longValue());
		}
		if(first != 0 || last != lines.size() - 1) {
			sortLines();
		}
		modified = true;
	}
	
	public void sortLines() {
		Collections.sort(lines);
		modified = true;
	}
	
	/**
	 * Needs a path set through setPath or create. Returns 0 on success and -1 when the write
	 * fails, in which case the modified flag stays set.
	 */
	public int save() {
		int status = 0;
		String content = toText();
		Log.d("ES_SUBTITLEOBJECT", "Saving file: " + file.getPath());
		SdCardErrorHandler helper = new SdCardErrorHandler(context, file.getPath());
		if(helper.write(content))
			modified = false;
		else
			status = -1;
		return status;
	}
	
	/**
	 * With the auto-detect index, a file for which isUtf16 reports true uses the UTF-16 encoding
	 * and any other file the default one; otherwise the stored index is looked up. The parsed
	 * lines are returned, not stored.
	 */
	public ArrayList<SubtitleLine> load() {
		String enc = null;
		if(encoding == EncodingList.getAutoDetectIndex()) {
			if(com.b.a.c.ByteOrderMark.isUtf16(file.getPath())) {
				Log.d("ES_SUBTITLEOBJECT", "Detected: UTF16");
				enc = EncodingList.getUtf16Encoding();
			}
			else
				enc = EncodingList.getDefaultEncoding();
		}
		else
			enc = EncodingList.getEncoding(encoding);
		Log.d("ES_SUBTITLEOBJECT", "Encoding: " + enc);
		return parse(file.getInputStream(), enc);
	}
	
	public ArrayList<SubtitleLine> getLines() {
		return lines;
	}
	
	public void replaceLines(ArrayList<SubtitleLine> newLines) {
		lines = newLines;
		modified = true;
	}
	
	/**
	 * Collects layer-2 rows from the head of the list and stops at the first line with a start
	 * time of zero or more, so style rows after it are not found.
	 */
	public ArrayList<StyleLine> getStyleLines() {
		ArrayList<StyleLine> array = new ArrayList<StyleLine>();
		boolean next = true;
		int start = 0;
		while(next) {
			if(start < lines.size()) {
				if(lines.get(start).getLayer() == 2)
					array.add((StyleLine)lines.get(start));
				if(lines.get(start).getStartTime() >= 0)
					next = false;
			}
			else
				next = false;
			start++;
		}
		return array;
	}
	
	/**
	 * onLineAdded runs before the line is appended, giving a subclass a hook on each new line.
	 */
	public void addLine(SubtitleLine line) {
		onLineAdded(line);
		lines.add(line);
		modified = true;
	}
	
	public void setLines(ArrayList<SubtitleLine> newLines) {
		lines = newLines;
		modified = true;
	}
	
	public int getLineCount() {
		return lines.size();
	}
	
	public CharSequence getText(int line) {
		return lines.get(line).getText();
	}
	
	public CharSequence getStart(int line) {
		return lines.get(line).getStartText();
	}
	
	public CharSequence getEnd(int line) {
		return lines.get(line).getEndText();
	}
	
	public SubtitleLine getLine(int line) {
		return lines.get(line);
	}
	
	public void removeLine(int line) {
		lines.remove(line);
		modified = true;
	}
	
	public boolean isModified() {
		return modified;
	}
	
	public void clearModified() {
		modified = false;
	}
	
	public void setModified() {
		modified = true;
	}
	
	public int indexOfLine(String text, String start, String end) {
		int index = -1;
		for(int i = 0; i < lines.size(); i++) {
			SubtitleLine line = lines.get(i);
			if(line.getText().equals(text) && line.getStartText().equals(start) && line.getEndText().equals(end)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Searches only up to and including the first timed line, so it finds header rows such as
	 * styles, not dialogue that comes after it.
	 */
	public int indexOfText(String text) {
		int index = -1;
		for(int i = 0; i < lines.size(); i++) {
			SubtitleLine line = lines.get(i);
			if(line.getText().equals(text)) {
				index = i;
				break;
			}
			else if(line.getStartTime() >= 0)
				i = lines.size();
		}
		return index;
	}
	
	public String getPath() {
		return file.getPath();
	}
	
	public void setPath(String path) {
		file = new SdCardErrorHandler(context, path);
		publishState();
	}
	
	public int getEncoding() {
		return encoding;
	}
	
	public void setEncoding(int enc) {
		encoding = enc;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String value) {
		title = value;
	}
	
	/**
	 * Sends a fresh two-element array each time: the file path, or null before any path is set,
	 * and the video path.
	 */
	private void publishState() {
		String[] array = new String[2];
		array[0] = file != null ? file.getPath() : null;
		array[1] = videoPath;
		subject.onNext(array);
	}
	
	public String getVideoPath() {
		return videoPath;
	}
	
	public void setVideoPath(String value) {
		videoPath = value;
		publishState();
	}
	
	public Subject getSubject() {
		return subject;
	}
	
	public static SubtitleObject create(String file, Context context) {
		SubtitleObject subtitle = null;
		if(file == null || file.lastIndexOf(".") < 0)
			return subtitle;
		// The extension check ignores case. A null name, a name with no dot or an unknown
		// extension returns null.
		String ext = file.substring(file.lastIndexOf("."), file.length()).toLowerCase();
		// Both .ssa and .ass map to SsaParser.
		if(ext.equals(".srt"))
			subtitle = new SrtParser(context);
		else if(ext.equals(".ssa"))
			subtitle = new SsaParser(context);
		else if(ext.equals(".ass"))
			subtitle = new SsaParser(context);
		else if(ext.equals(".smi") || ext.equals(".sami"))
			subtitle = new AssParser(context);
		else
			return subtitle;
		subtitle.setPath(file);
		return subtitle;
	}
}
