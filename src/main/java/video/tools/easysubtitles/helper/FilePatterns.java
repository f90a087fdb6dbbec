package video.tools.easysubtitles.helper;

import java.util.regex.Pattern;

/**
 * Regular expressions over a file name, matched whole and ignoring case.
 */
public class FilePatterns {
	
	/**
	 * The extensions SubtitleObject.create opens.
	 */
	public static String getSubtitlePattern() {
		return "(?i).*\\.(srt|ssa|ass|smi|sami)";
	}
	
	/**
	 * The types the save dialog offers, all of which create opens.
	 */
	public static String getAllFormatsPattern() {
		return getSubtitlePattern();
	}
	
	public static boolean matchesPattern(String name, String pattern) {
		return Pattern.compile(pattern).matcher(name).matches();
	}
}
