package video.tools.easysubtitles.command;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.editor.SubtitleLine;

/**
 * Deletes the selected lines, after confirmation when the file is unmodified. The removed lines
 * are kept for undo.
 */
public class DeleteLines extends Command
{
    ArrayList <SubtitleLine> deletedLines;
    ArrayList <Integer> selectedIndices;

    DeleteLines pendingCommand;

    @Override
    public void execute ()
    {
        getHost().getEditor ().clearSelection ();

        deletedLines = new ArrayList<SubtitleLine> ();

        for (int i = 0; i < selectedIndices.size (); i ++)
        {
            deletedLines.add (getHost().getSubtitleFile ().getLine (selectedIndices.get (selectedIndices.size () - i - 1)));
            getHost().getSubtitleFile ().removeLine (selectedIndices.get (selectedIndices.size () - i - 1));
        }

        getHost().closeSubtitles();

        notifyListener ();
    }

    @Override
    public void undo ()
    {
        getHost().getEditor ().clearSelection ();

        // Re-adds the lines in original index order. Their final positions come from the sortLines()
        // that follows, not from the old indices.
        for (int i = 0; i < deletedLines.size (); i ++)
        {
            getHost().getSubtitleFile ().addLine (deletedLines.get (deletedLines.size() - i - 1));
        }

        deletedLines = null;
        getHost().getSubtitleFile ().sortLines ();
        getHost ().closeSubtitles();

        notifyListener ();
    }

    @Override
    protected void start()
    {
        // Validate the selection and ask for confirmation before the command is handed over to history

        if (getHost ().getEditor ().getSelectionCount () == 0)
        {
            // An empty selection only shows a toast. The command never reaches history.
            Toast.makeText (getHost ().getAdapter (), getHost().getAdapter ().getString (R.string.MsgMustSelectAtLeastOne), Toast.LENGTH_SHORT).show ();
        }
        else if (getHost ().getSubtitleFile ().getLine (getHost ().getEditor ().getFirstSelected ()).getLayer () == 2 && !getHost ().getFileManager ().isPremium ())
        {
            // Only the line at getFirstSelected() is checked. Access is requested and nothing is
            // deleted, so the command must be started again.
            getHost ().getFileManager ().promptPurchase ();
        }
        else
        {
            pendingCommand = this;
            Context context = getHost().getAdapter ();

            // Captured here because execute clears the editor selection before it reads these
            // indices.
            selectedIndices = getHost ().getEditor ().getSelectedLines ();

            if (getHost ().isModified ())
            {
                // No need to show dialogs if file is already dirty
                getHost().getSubtitles().execute(pendingCommand);
            }
            else
            {
                // Dangerous operation, need to ask for confirmation.
                AlertDialog.Builder builder = new AlertDialog.Builder (context);
                builder.setMessage (context.getString (R.string.MsgLineDeleteConfirm))
                        .setCancelable (false)
                        .setNegativeButton (context.getString (R.string.No), new DialogInterface.OnClickListener()
                        {
                            public void onClick (DialogInterface dialog, int id)
                            {
                                // Declining leaves both the file and the history untouched.
                                dialog.cancel ();
                            }
                        })
                        .setPositiveButton (context.getString (R.string.Yes), new DialogInterface.OnClickListener ()
                        {
                            public void onClick (final DialogInterface dialog, int id)
                            {
                                getHost().getSubtitles().execute(pendingCommand);
                                dialog.dismiss ();
                            }
                        })
                ;
                AlertDialog alert = builder.create ();
                alert.show ();
            }
        }
    }
}
