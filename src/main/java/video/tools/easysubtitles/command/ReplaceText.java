/*
 * Applies one style to all selected lines through the command history, and restores each line's
 * own style on undo.
 */
package video.tools.easysubtitles.command;

import java.util.ArrayList;

/**
 * Sets the comment of every selected line to the same newStyle. originalStyles is parallel to
 * selectedIndices: entry i belongs to line selectedIndices.get(i).
 */
public class ReplaceText extends Command
{
    ArrayList <Integer> selectedIndices;
    ArrayList <String> originalStyles;

    String newStyle;

    ReplaceText pendingCommand;

    @Override
    public void execute ()
    {
        originalStyles = new ArrayList <String> ();

        // Each old comment is read before it is overwritten, which keeps originalStyles in step
        // with selectedIndices.
        for (int i = 0; i < selectedIndices.size(); i ++)
        {
            originalStyles.add (getHost ().getSubtitleFile ().getLine (selectedIndices.get (i)).getComment ());
            getHost ().getSubtitleFile ().getLine (selectedIndices.get (i)).setComment (newStyle);
        }

        getHost().getSubtitleFile ().setModified ();

        getHost ().refreshList();

        notifyListener ();
    }

    @Override
    public void undo ()
    {
        // Writes back by the same indices, so the lines must still be where they were when execute
        // ran.
        for (int i = 0; i < selectedIndices.size(); i ++)
        {
            getHost ().getSubtitleFile ().getLine (selectedIndices.get (i)).setComment (originalStyles.get (i));
        }

        getHost ().refreshList();

        notifyListener ();
    }

    @Override
    protected void start()
    {
        pendingCommand = this;
        // The selection is taken once, here, so redo reuses the same indices even if the selection
        // changes later.
        selectedIndices = getHost ().getSelection ().getSelectedLines ();

        getHost().getCommandHistory().execute(pendingCommand);
    }


    public ReplaceText configure (String newStyle)
    {
        this.newStyle = newStyle;

        return this;
    }
}
