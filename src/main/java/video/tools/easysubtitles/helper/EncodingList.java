package video.tools.easysubtitles.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The encodings a subtitle can be read in. An index is a position in the encoding spinner, and
 * index 0 is auto-detect: the file is read as UTF-16 when it starts with a UTF-16 byte-order mark,
 * otherwise in the default encoding.
 */
public class EncodingList {
	private static final int AUTO_DETECT_INDEX = 0;
	private static final String[] ENCODINGS = {
		"Auto-detect",
		"UTF-8",
		"UTF-16",
		"ISO-8859-1",
		"ISO-8859-2",
		"ISO-8859-5",
		"ISO-8859-7",
		"ISO-8859-9",
		"windows-1250",
		"windows-1251",
		"windows-1252",
		"windows-1253",
		"windows-1254",
		"windows-1255",
		"windows-1256",
		"windows-1257",
		"KOI8-R",
		"Big5",
		"GBK",
		"Shift_JIS",
		"EUC-KR"
	};
	
	public static List<String> getEncodings() {
		return new ArrayList<String>(Arrays.asList(ENCODINGS));
	}
	
	public static int getAutoDetectIndex() {
		return AUTO_DETECT_INDEX;
	}
	
	/**
	 * Returns the Java charset name at index. Auto-detect gives the default encoding.
	 */
	public static String getEncoding(int index) {
		if(index == AUTO_DETECT_INDEX)
			return getDefaultEncoding();
		return ENCODINGS[index];
	}
	
	public static String getDefaultEncoding() {
		return "UTF-8";
	}
	
	public static String getUtf16Encoding() {
		return "UTF-16";
	}
}
