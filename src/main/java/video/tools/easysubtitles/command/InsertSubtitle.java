/*
 * Inserts a new subtitle line built from text, start, end and style through the command history.
 * The file is re-sorted after the add. The line's sorted position is found by its text and
 * formatted timestamps and kept in lineIndex, which undo removes.
 */
package video.tools.easysubtitles.command;

import video.tools.easysubtitles.editor.SubtitleLine;

public class InsertSubtitle extends Command
{
    String text;
    String start;
    String end;
    String style;

    int lineIndex;

    @Override
    protected void execute()
    {
        getHost ().getSelection ().clearSelection ();


        getHost ().getSubtitleFile ().addLine (
                new SubtitleLine (
                        text,
                        start,
                        end
                ).setComment (style)
        );

        // Sorting can move the new line, so its index is looked up only after sortLines().
        getHost ().getSubtitleFile ().sortLines ();

        // The lookup compares timestamps in the form formatTimestamp produces, not the raw start
        // and end strings.
        String startEncoded = SubtitleLine.formatTimestamp (start);
        String endEncoded = SubtitleLine.formatTimestamp (end);

        this.lineIndex = getHost ().getSubtitleFile ().indexOfLine (
                text,
                startEncoded,
                endEncoded
        );

        getHost ().refreshList();

        notifyListener();
    }

    @Override
    protected void undo()
    {
        getHost ().getSelection ().clearSelection ();
        // Removes by the index found in execute, so the file must not have been reordered since
        // then.
        getHost ().getSubtitleFile ().getLines ().remove (lineIndex);
        getHost ().getSubtitleFile ().sortLines ();
        getHost ().refreshList();

        notifyListener();
    }

    @Override
    protected void start()
    {
        getHost ().getCommandHistory().execute(this);
    }

    public InsertSubtitle configure (String text, String start, String end, String style)
    {
        this.text = text;
        this.start = start;
        this.end = end;
        this.style = style;

        return this;
    }
}
