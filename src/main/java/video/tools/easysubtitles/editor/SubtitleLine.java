/*
 * Holds one subtitle entry: its text, start and end times kept both as "HH:mm:ss,SSS" text and as
 * milliseconds from midnight, and optional style, actor, comment and layer. Each time setter also
 * updates the other form, so the two stay in step, and compareTo orders lines by start time for
 * sorting. Times go through SimpleDateFormat, with baseTime, the parse of 00:00:00,000, subtracted
 * or added back to turn clock values into plain durations.
 */
package video.tools.easysubtitles.editor;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SubtitleLine implements Comparable {
	private String startText;
	private String endText;
	private String text;
	private String comment;
	private String style;
	private String actor;
	/**
	 * Layer 1 is an ordinary timed line; StyleLine reports 2.
	 */
	private int layer = 1;
	private long startMs;
	private long endMs;
	private long baseTime;
	
	public SubtitleLine() {
		startText = "00:00:00,000";
		endText = "00:00:00,000";
		text = "";
		computeTimes();
	}
	
	public SubtitleLine(String text, String start, String end) {
		startText = start;
		endText = end;
		this.text = text;
		computeTimes();
	}
	
	public SubtitleLine(String text, String start, String end, String style, String actor) {
		startText = start;
		endText = end;
		this.text = text;
		this.style = style;
		this.actor = actor;
		computeTimes();
	}
	
	/**
	 * Text already twelve characters long is returned as is; other text is padded field by field,
	 * so "1:2:3,4" becomes "01:02:03,004" and "1:2:3" becomes "01:02:03,000".
	 */
	public static String formatTimestamp(String timestamp) {
		String fixed = null;
		if(timestamp.length() == 12)
			fixed = timestamp;
		else {
			// hours
			int sep = timestamp.indexOf(":");
			fixed = padZeros(sep, 2);
			fixed += timestamp.substring(0, sep) + ":";
			String item = timestamp.substring(sep + 1, timestamp.length());
			// minutes
			sep = item.indexOf(":");
			fixed += padZeros(sep, 2);
			fixed += item.substring(0, sep) + ":";
			item = item.substring(sep + 1, item.length());
			// seconds
			sep = item.indexOf(",");
			if(sep < 0)
				fixed += padZeros(item.length(), 2) + item + ",000";
			else {
				fixed += padZeros(sep, 2);
				fixed += item.substring(0, sep) + ",";
				item = item.substring(sep + 1, item.length());
				// milliseconds
				fixed += padZeros(item.length(), 3);
				fixed += item;
			}
		}
		return fixed;
	}
	
	private static String padZeros(int digits, int max) {
		String pad = "";
		for(int i = digits; i < max; i++)
			pad += "0";
		return pad;
	}
	
	/**
	 * baseTime must be set before parseTime runs, since every parsed value has it subtracted; the
	 * text forms are normalized only after the milliseconds are taken.
	 */
	public void computeTimes() {
		try {
			baseTime = new SimpleDateFormat("HH:mm:ss,SSS").parse("00:00:00,000").getTime();
		}
		catch(ParseException e) {
			e.printStackTrace();
		}
		startMs = parseTime(startText);
		endMs = parseTime(endText);
		startText = formatTimestamp(startText);
		endText = formatTimestamp(endText);
	}
	
	public void shiftTime(boolean forward, int hrs, int min, int sec, int ms) {
		startMs = shiftValue(startMs, forward, hrs, min, sec, ms);
		endMs = shiftValue(endMs, forward, hrs, min, sec, ms);
		startText = formatTime(startMs);
		endText = formatTime(endMs);
	}
	
	/**
	 * The offset is built as a timestamp and parsed, so hrs 0, min 1, sec 5, ms 7 becomes
	 * "0:1:5,007", a vector of 65007 ms. A backward shift equal to or larger than the current time
	 * gives 0 rather than a negative value, and a parse error also gives 0.
	 */
	private long shiftValue(long base, boolean forward, int hrs, int min, int sec, int ms) {
		String milli = String.valueOf(ms);
		if(ms < 10)
			milli = "00" + milli;
		else if(ms < 100)
			milli = "0" + milli;
		long value = 0;
		try {
			// shift value
			long vector = new SimpleDateFormat("HH:mm:ss,SSS").parse(hrs + ":" + min + ":" + sec + "," + milli).getTime() - baseTime;
			if(forward)
				value = base + vector;
			else if(base > vector)
				value = base - vector;
		}
		catch(ParseException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Text that cannot be parsed yields 0 instead of throwing.
	 */
	private long parseTime(String text) {
		long time;
		try {
			time = new SimpleDateFormat("HH:mm:ss,SSS").parse(text).getTime() - baseTime;
		}
		catch(ParseException e) {
			e.printStackTrace();
			time = 0;
		}
		return time;
	}
	
	/**
	 * Adds baseTime back so the formatter prints the duration as a clock time; 65007 prints as
	 * 00:01:05,007.
	 */
	private String formatTime(long time) {
		return SubtitleLine.formatTimestamp(new SimpleDateFormat("HH:mm:ss,SSS").format(time + baseTime));
	}

	public long getStartTime() {
		return startMs;
	}
	
	public void setStartTime(long time) {
		startMs = time;
		startText = formatTime(startMs);
	}

	public String getStartText() {
		return startText;
	}

	public SubtitleLine setStartText(String start) {
		startText = formatTimestamp(start);
		startMs = parseTime(start);
		return this;
	}

	public String getEndText() {
		return endText;
	}

	public void setEndText(String end) {
		endText = formatTimestamp(end);
		endMs = parseTime(end);
	}

	public long getEndTime() {
		return endMs;
	}
	
	public void setEndTime(long time) {
		endMs = time;
		endText = formatTime(endMs);
	}

	public String getText() {
		return text;
	}

	public SubtitleLine setText(String text) {
		this.text = text;
		return this;
	}

	/**
	 * Equal start times compare as 0, and Collections.sort is stable, so such lines keep their
	 * current order.
	 */
	@Override
	public int compareTo(Object another) {
		int result = 0;
		if(getStartTime() < ((SubtitleLine)another).getStartTime())
			result = -1;
		else if(getStartTime() > ((SubtitleLine)another).getStartTime())
			result = 1;
		return result;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getComment() {
		return comment;
	}

	public SubtitleLine setComment(String comment) {
		this.comment = comment;
		return this;
	}

	public int getLayer() {
		return layer;
	}

	public SubtitleLine setLayer(int layer) {
		this.layer = layer;
		return this;
	}
}
