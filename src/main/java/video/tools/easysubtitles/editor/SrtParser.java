/*
 * Reads and writes SubRip subtitles. parse reads blocks made of an index line, a timing line with
 * "-->" and text lines, and returns a new list of SubtitleLine objects; it does not fill the
 * inherited lines list. toText numbers and writes the inherited lines, leaving out those of layer
 * 2.
 */
package video.tools.easysubtitles.editor;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class SrtParser extends SubtitleObject {
    public SrtParser(Context parent) {
        super(parent);
    }

    @Override
    public ArrayList<SubtitleLine> parse(InputStream is, String encoding) {
        ArrayList<SubtitleLine> lines = new ArrayList<SubtitleLine>();
		try {
            InputStreamReader in = new InputStreamReader(is, Charset.forName(encoding));
            BufferedReader fileReader = new BufferedReader(in);
            String lineRead = new String();
            String content = "";
            String timing = "";
            int fieldnum = 0;
            // fieldnum counts the current block's lines: 0 waits for the index, 1 for the timing,
            // 2 and up for text. After end of file the loop runs again while a block is open, then
            // readLine returns null again and the loop ends.
            while ((lineRead = fileReader.readLine()) != null || fieldnum > 0) {
                // A line of spaces only ends a block, while tabs count as text. A block is stored
                // when such a line, or the end of the file, closes it after a timing line and at
                // least one text line.
                if (lineRead == null || lineRead.replaceAll(" ", "").length() == 0) {
                    if (fieldnum > 2) {
                        // Example: "00:00:01,000 --> 00:00:02,500" has the arrow at 13, giving the
                        // two trimmed times; a block whose timing has no arrow, or starts with
                        // one, is dropped.
                        int arrowPos = timing.indexOf("-->");
                        if (arrowPos > 0) {
                            SubtitleLine line = new SubtitleLine(content, timing.substring(0, arrowPos).trim(), timing.substring(arrowPos + 3, timing.length()).trim());
                            lines.add(line);
                        }
                    }
                    timing = "";
                    content = "";
                    fieldnum = 0;
                    continue;
                }
                // The index line is counted but not read, so any text there is accepted.
                if (fieldnum == 0)
                    fieldnum++;
                else if (fieldnum == 1) {
                    fieldnum++;
                    timing = lineRead;
                } else {
                    // A blank line inside a subtitle ends it, and the text after it is read as the
                    // next block's index.
                    if (content.length() > 0)
                        content += "\n";
                    content += lineRead;
                    fieldnum++;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioExc) {
            ioExc.printStackTrace();
        } catch (NullPointerException npe) {
            // A null stream makes the reader constructor throw this, so an empty list comes back.
            npe.printStackTrace();
        }

        Log.d("ES_SUBTITLEOBJECT_SRT", "File Parsed");
		return lines;
	}

    @Override
    public String toText() {
        StringBuilder text = new StringBuilder(8000);

        int count = lines.size();
        // Numbers count only the lines written, so skipped style lines leave no gaps; times are
        // written as stored.
        int line_number = 1;
        for (int i = 0; i < count; i++) {
            SubtitleLine line = lines.get(i);
            if (line.getLayer() != 2) {
                text.append(line_number + "\n");
                text.append(line.getStartText());
                text.append(" --> ");
                text.append(line.getEndText());
                text.append("\n");
                text.append(line.getText());
                text.append("\n\n");

                line_number++;
            }
        }

        return text.toString();
    }

    @Override
    public boolean supportsStyles() {
        return false;
    }
}
