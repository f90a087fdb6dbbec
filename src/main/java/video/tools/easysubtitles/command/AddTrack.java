/*
 * Adds a StyleLine whose text is the track name to the subtitle file through the command history,
 * then re-sorts the file and refreshes the list. Execute records where the line ended up after
 * sorting, and undo removes the line at that index.
 */
package video.tools.easysubtitles.command;

import video.tools.easysubtitles.editor.StyleLine;

public class AddTrack extends Command
{
    int trackIndex;
    String trackName;

    @Override
    protected void execute()
    {
        getHost().getSelection ().clearSelection ();
        getHost().getSubtitleFile ().addLine (new StyleLine ().setText (trackName));
        getHost().getSubtitleFile ().sortLines ();
        // Looked up only after sortLines(), since sorting can move the new line.
        trackIndex = getHost ().getSubtitleFile ().indexOfText (trackName);
        getHost().refreshList();

        notifyListener ();
    }

    @Override
    protected void undo()
    {
        getHost().getSelection ().clearSelection ();
        getHost().getSubtitleFile ().getLines ().remove (trackIndex);
        getHost().getSubtitleFile ().sortLines ();
        getHost().refreshList();

        notifyListener ();
    }

    @Override
    protected void start()
    {
        getHost().getCommandHistory().execute(this);
    }

    public AddTrack configure (String name)
    {
        this.trackName = name;

        return this;
    }
}
