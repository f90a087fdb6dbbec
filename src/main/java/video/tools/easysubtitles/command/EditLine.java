/*
 * Edits one line's text, style, start and end through the command history. start() saves the old
 * values from lineIndex before execute() writes the new ones and re-sorts. Because sorting can
 * move the line, execute() finds it again by its text and formatted timestamps, and undo()
 * restores the old values at that newIndex.
 */
package video.tools.easysubtitles.command;

import video.tools.easysubtitles.editor.SubtitleLine;

public class EditLine extends Command
{
    int lineIndex;

    int newIndex;
    String newStyle;
    String oldStyle;
    String newText;
    String oldText;

    String newEnd;
    String oldEnd;

    String newStart;
    String oldStart;

    @Override
    protected void execute ()
    {
        getHost ().getSubtitleFile ().getLine (lineIndex).setText (newText);
        // The style is held in the line's comment field.
        getHost ().getSubtitleFile ().getLine (lineIndex).setComment (newStyle);
        getHost ().getSubtitleFile ().getLine (lineIndex).setStartText (newStart);
        getHost ().getSubtitleFile ().getLine (lineIndex).setEndText (newEnd);

        getHost ().getSubtitleFile ().sortLines ();

        // The times go through formatTimestamp before the lookup, the same way InsertSubtitle
        // finds its new line.
        newIndex = getHost ().getSubtitleFile ().indexOfLine (newText, SubtitleLine.formatTimestamp (newStart), SubtitleLine.formatTimestamp (newEnd));

        getHost ().refreshList();

        notifyListener();
    }

    @Override
    protected void undo ()
    {
        getHost ().getSubtitleFile ().getLine (newIndex).setText (oldText);
        getHost ().getSubtitleFile ().getLine (newIndex).setComment (oldStyle);
        getHost ().getSubtitleFile ().getLine (newIndex).setStartText (oldStart);
        getHost ().getSubtitleFile ().getLine (newIndex).setEndText (oldEnd);

        // Re-sorts after restoring, since the old start time can move the line back to its earlier
        // place.
        getHost ().getSubtitleFile ().sortLines ();
        getHost ().refreshList();

        notifyListener();
    }

    @Override
    protected void start ()
    {
        // These values must be read before execute overwrites them.
        oldStyle = getHost ().getSubtitleFile ().getLines ().get (lineIndex).getComment ();
        oldText = getHost ().getSubtitleFile ().getLine (lineIndex).getText ();
        oldStart = getHost ().getSubtitleFile ().getLine (lineIndex).getStartText ();
        oldEnd = getHost ().getSubtitleFile ().getLine (lineIndex).getEndText ();

        getHost().getCommandHistory().execute(this);
    }

    public EditLine configure (int lineIndex, String text, String start, String end, String style)
    {
        this.lineIndex = lineIndex;
        this.newText = text;
        this.newStart= start;
        this.newEnd = end;
        this.newStyle = style;

        return this;
    }
}
