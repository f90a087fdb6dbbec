package video.tools.easysubtitles.command;

import video.tools.easysubtitles.editor.SubtitleLine;

/**
 * Edits one line in place. start reads the old values before history calls execute, so undo can
 * restore them.
 */
public class EditLine extends Command
{
    int lineIndex;

    int newIndex;
    String newText;
    String oldText;
    String newTime;
    String oldTime;

    String newNote;
    String oldNote;

    String newEnd;
    String oldEnd;

    @Override
    protected void execute ()
    {
        getHost ().getSubtitleFile ().getLine (lineIndex).setText (newTime);
        getHost ().getSubtitleFile ().getLine (lineIndex).setComment (newText);
        getHost ().getSubtitleFile ().getLine (lineIndex).setStartText (newEnd);
        getHost ().getSubtitleFile ().getLine (lineIndex).setEndText (newNote);

        // Sorting can move the edited line away from lineIndex. newIndex is therefore looked up
        // afterwards, and undo works on that position.
        getHost ().getSubtitleFile ().sortLines ();

        newIndex = getHost ().getSubtitleFile ().indexOfLine (newTime, SubtitleLine.formatTimestamp (newEnd), SubtitleLine.formatTimestamp (newNote));

        getHost ().closeSubtitles();

        notifyListener();
    }

    @Override
    protected void undo ()
    {
        getHost ().getSubtitleFile ().getLine (newIndex).setText (oldTime);
        getHost ().getSubtitleFile ().getLine (newIndex).setComment (oldText);
        getHost ().getSubtitleFile ().getLine (newIndex).setStartText (oldEnd);
        getHost ().getSubtitleFile ().getLine (newIndex).setEndText (oldNote);

        getHost ().getSubtitleFile ().sortLines ();
        getHost ().closeSubtitles();

        notifyListener();
    }

    @Override
    protected void start ()
    {
        // These values must be read before execute overwrites them. The cast requires the entry at
        // lineIndex to be a SubtitleLine.
        oldText = ((SubtitleLine) getHost ().getSubtitleFile ().getLines ().get (lineIndex)).getComment ();
        oldTime = getHost ().getSubtitleFile ().getLine (lineIndex).getText ();
        oldEnd = getHost ().getSubtitleFile ().getLine (lineIndex).getStartText ();
        oldNote = getHost ().getSubtitleFile ().getLine (lineIndex).getEndText ();

        getHost().getSubtitles().execute(this);
    }

    /**
     * Must be called before the command is bound to a host, because setHost runs start, which
     * reads lineIndex.
     */
    public EditLine configure (int lineIndex, String time, String end, String note, String text)
    {
        this.lineIndex = lineIndex;
        this.newTime = time;
        this.newEnd= end;
        this.newNote = note;
        this.newText = text;

        return this;
    }
}
