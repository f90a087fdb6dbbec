package video.tools.easysubtitles.command;

import video.tools.easysubtitles.editor.SubtitleLine;

/**
 * Inserts one subtitle line. lineIndex records where the line ends up after sorting, so that undo
 * can remove it.
 */
public class InsertSubtitle extends Command
{
    String start;
    String end;
    String text;
    String style;

    int lineIndex;

    @Override
    protected void execute()
    {
        getHost ().getEditor ().clearSelection ();


        getHost ().getSubtitleFile ().addLine (
                new SubtitleLine (
                        start,
                        end,
                        text
                ).setComment (style)
        );

        // Sorting can move the new line, so its index is looked up only after sortLines().
        getHost ().getSubtitleFile ().sortLines ();

        String timeEncoded = SubtitleLine.formatTimestamp (end);
        String textEncoded = SubtitleLine.formatTimestamp (text);

        this.lineIndex = getHost ().getSubtitleFile ().indexOfLine (
                start,
                timeEncoded,
                textEncoded
        );

        getHost ().closeSubtitles();

        notifyListener();
    }

    @Override
    protected void undo()
    {
        getHost ().getEditor ().clearSelection ();
        // Removes by the position found in execute. The file order must not have changed between
        // execute and undo.
        getHost ().getSubtitleFile ().getLines ().remove (lineIndex);
        getHost ().getSubtitleFile ().sortLines ();
        getHost ().closeSubtitles();

        notifyListener();
    }

    @Override
    protected void start()
    {
        // No validation step: the command goes straight to history, which calls execute.
        getHost ().getSubtitles().execute(this);
    }

    public InsertSubtitle configure (String start, String end, String text, String style)
    {
        this.start = start;
        this.end = end;
        this.text = text;
        this.style = style;

        return this;
    }
}
