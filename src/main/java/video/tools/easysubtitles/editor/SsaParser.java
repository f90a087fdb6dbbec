/*
 * Reads and writes SubStation Alpha style scripts with V4+ style and event sections. parse sorts
 * lines by section header: script info text is gathered into the inherited title, Style lines
 * become StyleLine objects, and Dialogue lines become layer 1 SubtitleLine objects in a new list
 * that parse returns. toText writes title, a styles header when title has none, and then the
 * inherited lines, converting stored times back to two-digit fractions. setDefaults runs in the
 * constructor and supplies a new script's header and the dialogue fields that onLineAdded and
 * onFinish assign.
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

public class SsaParser extends SubtitleObject {
    /** Default dialogue prefix. */
    private String dialoguePrefix;
    /**
     * Fills the Name, MarginL, MarginR, MarginV and Effect columns, the five fields parse keeps
     * together as the actor.
     */
    private String dialogueDefaults;

    /**
     * Undoes the conversion in parse: "0:00:01,230" goes back to "0:00:01.23".
     */
    private static String formatTime(String s) {
        // Taken before the cut below, so after a cut it points one past the comma, and it is moved
        // there when nothing is cut; the checks count two fraction digits. Example:
        // "00:00:01,230" becomes "0:00:01.23" and "10:00:01,230" becomes "10:00:01.23".
        int commaPos = s.indexOf(',');
        // Only an hour of two or more digits that starts with zero is cut.
        if (s.indexOf(':') > 1 && s.charAt(0) == '0') {
            // cut leading zero and last character
            s = s.substring(1, s.length() - 1);
        } else {
            // Without a cut, "0:00:01,230" has its comma at 7, so commaPos becomes 8; 11 minus 8
            // is 3, and the string is cut to "0:00:01,23".
            commaPos++;
        }
        // One fraction digit, as in "0:00:01,5", is padded to "0:00:01.50".
        if (s.length() - commaPos == 1)
            s += '0'; // pad empty fraction
        else if (s.length() - commaPos > 2)
            s = s.substring(0, commaPos + 2); // trim fraction
        // change , to .
        return s.replaceAll(",", "\\.");
    }

    /**
     * With the default title in place, toText can write a new script before any parse.
     */
    public SsaParser(Context parent) {
        super(parent);
        setDefaults(); // set defaults
    }

    @Override
    public ArrayList<SubtitleLine> parse(InputStream is, String encoding) {
        ArrayList<SubtitleLine> lines = new ArrayList<SubtitleLine>();
        // A null stream gives an empty list and leaves title unchanged.
        if (is == null) {
            return lines;
        }
        StringBuilder content = new StringBuilder();
        try {
            // An encoding name that Charset.forName rejects throws an unchecked exception that is
            // not caught here; after an IOException the lines read so far come back, but title
            // keeps its old value.
            InputStreamReader in = new InputStreamReader(is, Charset.forName(encoding));
            BufferedReader fileReader = new BufferedReader(in);
            String lineRead = new String();
            // lines before any section header count as script info
            boolean scriptInfoSection = true;
            boolean stylesSection = false;
            boolean eventsSection = false;

            while ((lineRead = fileReader.readLine()) != null) {
                // Header checks ignore case and need the header at the start of the line; other
                // bracketed headers stay in the current section as plain lines.
                if (lineRead.toLowerCase().indexOf("[script info]") == 0) {
                    // Of the three headers, only this one is kept in title; toText writes the
                    // styles and events headers itself.
                    content.append(lineRead + "\n");
                    scriptInfoSection = true;
                    stylesSection = false;
                    eventsSection = false;
                    continue;
                } else if (lineRead.toLowerCase().indexOf("[v4+ styles]") == 0) {
                    scriptInfoSection = false;
                    stylesSection = true;
                    eventsSection = false;
                    continue;
                } else if (lineRead.toLowerCase().indexOf("[events]") == 0) {
                    scriptInfoSection = false;
                    stylesSection = false;
                    eventsSection = true;
                    continue;
                }
                if (scriptInfoSection) {
                    content.append(lineRead);
                    content.append("\n");
                } else if (stylesSection) {
                    // Format and comment lines of the styles section are dropped.
                    int searchPrefix = lineRead.toLowerCase().indexOf("style:");
                    if (searchPrefix == 0) {
                        // The rest of the line after "style:" is trimmed, so "Style:
                        // Default,Arial" keeps "Default,Arial".
                        String line = lineRead.subSequence("style:".length(), lineRead.length()).toString().trim();
                        SubtitleLine style = new StyleLine().setText(line);
                        lines.add(style);
                    }
                } else if (eventsSection) {
                    int searchPrefix = lineRead.toLowerCase().indexOf("dialogue:");
                    if (searchPrefix == 0) {
                        // The limit -1 keeps trailing empty fields, so an empty Text and trailing
                        // commas in Text stay.
                        String[] parts = lineRead.split(",", -1); // fields delim
                        // Ten or more fields are needed. Example: "Dialogue:
                        // 0,0:00:01.23,0:00:02.00,Default,,0,0,0,,Hi, there" gives eleven fields,
                        // start "0:00:01,230", style field "Default" and text "Hi, there".
                        if (parts.length > 9) {
                            String dialogue = parts[0];
                            String startTime = parts[1] + "0"; // hundredths to milliseconds
                            String endTime = parts[2] + "0"; // hundredths to milliseconds
                            String comment = parts[3]; // style
                            String startText = startTime.replaceAll("\\.", ",");
                            String endText = endTime.replaceAll("\\.", ",");
                            // Kept as one string and written back unchanged by toText between the
                            // style field and the text.
                            String actor = parts[4] + "," + parts[5] + "," + parts[6] + "," + parts[7] + "," + parts[8];
                            String text = "";
                            for (int i = 9; i < parts.length - 1; i++)
                                text += parts[i] + ","; // restore ,
                            text += parts[parts.length - 1];

                            // Field 0 still holds "Dialogue:" and the layer number; layer 1 tells
                            // toText to write this line as dialogue.
                            SubtitleLine line = new SubtitleLine(unescapeText(text), startText, endText, dialogue, actor).setComment(comment).setLayer(1);
                            lines.add(line);
                        }
                    }
                }
            }
            title = content.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioExc) {
            ioExc.printStackTrace();
        }

        Log.d("ES_SUBTITLE_SSA", "File Parsed");
        return lines;
    }

    @Override
    public String toText() {
        StringBuilder text = new StringBuilder(8000);
        text.append(title);
        // The default title of a new script already holds this header, its format and the Default
        // style.
        if (title.indexOf("[V4+ Styles]") < 0) {
            text.append("[V4+ Styles]\n");
            text.append("Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding\n");
        }
        int count = lines.size();
        // The events header is written once, before the first line whose layer is not 2; style
        // lines after that point fall inside the events block, and an empty list gets no events
        // block.
        boolean lastwasstyle = true;
        for (int i = 0; i < count; i++) {
            SubtitleLine line = lines.get(i);
            if (lastwasstyle && (line.getLayer() != 2)) {
                // add block
                text.append("\n[Events]\n");
                text.append("Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n");
                lastwasstyle = false;
            }
            // Layer 2 is written as a Style line and layer 1 as dialogue; other layers are not
            // written but still trigger the events header.
            if (line.getLayer() == 2) {
                text.append("Style: ");
                text.append(escapeText(line.getText()));
                text.append("\n");
            } else if (line.getLayer() == 1) {
                // Prefix with layer, start, end, style field, the five joined fields and text, in
                // the order parse read them.
                text.append(line.getStyle());
                text.append(",");
                text.append(formatTime(line.getStartText()));
                text.append(",");
                text.append(formatTime(line.getEndText()));
                text.append(",");
                text.append(line.getComment()); // Dialog comment (style)
                text.append(",");
                text.append(line.getActor());
                text.append(",");
                text.append(escapeText(line.getText()));
                text.append("\n");
            }
        }

        return text.toString();
    }

    /**
     * Only the uppercase \N sequence turns into a newline.
     */
    private String unescapeText(String text) {
        return text.replaceAll("\\\\N", "\n");
    }

    /**
     * Newlines become \N so each text fits on one script line.
     */
    private String escapeText(String text) {
        return text.replaceAll("\\n", "\\\\N");
    }

    @Override
    protected void onLineAdded(SubtitleLine line) {
        // Sets the first column and the Name-to-Effect span that toText writes for a dialogue
        // line.
        line.setStyle(dialoguePrefix);
        line.setActor(dialogueDefaults);
    }

    @Override
    public boolean supportsStyles() {
        return true;
    }

    @Override
    public void onFinish() {
        // walk all lines and patch not assigned styles
        int count = lines.size();
        // A line with no style gets the values onLineAdded would set, so toText has a prefix to
        // write for it.
        for (int i = 0; i < count; i++) {
            SubtitleLine line = lines.get(i);
            if (line.getStyle() == null) {
                line.setStyle(dialoguePrefix);
                line.setActor(dialogueDefaults);
            }
        }
    }

    /**
     * The styles header, its Format line and a Default style are part of this title, so toText
     * adds no second styles header for a new script.
     */
    private void setDefaults() {
        String eol = "\n";
        title = "";
        title += "[Script Info]" + eol;
        title += ";Android EasySubtitles" + eol;
        title += eol;
        title += "Title: " + eol;
        title += "Original Script: " + eol;
        title += "Original Translation: " + eol;
        title += "Original Timing: " + eol;
        title += "Original Editing: " + eol;
        title += "Script Updated By: " + eol;
        title += "Update Details: " + eol;
        title += "ScriptType: v4.00+" + eol;
        title += "Collisions: Normal" + eol;
        title += "PlayResX: 0" + eol;
        title += "PlayResY: 0" + eol;
        title += "Timer: 100.0000" + eol;
        title += "Synch Point: " + eol;
        title += "WrapStyle: 0" + eol;
        title += "ScaledBorderAndShadow: no" + eol;
        title += eol;
        title += "[V4+ Styles]" + eol;
        title += "Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding" + eol;
        title += "Style: Default,Arial Narrow,13,&H00FFFFFF,&H0000FFFF,&H00000000,&H80000000,-1,0,0,0,100,100,0,0,1,2,1,2,20,20,3,1" + eol;

        // Line type and Layer column, the first column of each dialogue line.
        dialoguePrefix = "Dialogue: 0";
        dialogueDefaults = "NTP,,0000,0000,0000"; // default actor
    }
}
