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
        getHost().getSelection ().clearSelection ();

        deletedLines = new ArrayList<SubtitleLine> ();

        for (int i = 0; i < selectedIndices.size (); i ++)
        {
            deletedLines.add (getHost().getSubtitleFile ().getLine (selectedIndices.get (selectedIndices.size () - i - 1)));
            getHost().getSubtitleFile ().removeLine (selectedIndices.get (selectedIndices.size () - i - 1));
        }

        getHost().refreshList();

        notifyListener ();
    }

    @Override
    public void undo ()
    {
        getHost().getSelection ().clearSelection ();

        // Re-adds the lines in original index order. Their final positions come from the sortLines()
        // that follows, not from the old indices.
        for (int i = 0; i < deletedLines.size (); i ++)
        {
            getHost().getSubtitleFile ().addLine (deletedLines.get (deletedLines.size() - i - 1));
        }

        deletedLines = null;
        getHost().getSubtitleFile ().sortLines ();
        getHost ().refreshList();

        notifyListener ();
    }

    @Override
    protected void start()
    {
        // Validate the selection and ask for confirmation before the command is handed over to history

        if (getHost ().getSelection ().getSelectionCount () == 0)
        {
            // An empty selection only shows a toast. The command never reaches history.
            Toast.makeText (getHost ().getActivity (), getHost().getActivity ().getString (R.string.MsgMustSelectAtLeastOne), Toast.LENGTH_SHORT).show ();
        }
        else if (getHost ().getSubtitleFile ().getLine (getHost ().getSelection ().getFirstSelected ()).getLayer () == 2 && !getHost ().getPremiumManager ().isPremium ())
        {
            // Only the line at getFirstSelected() is checked. Access is requested and nothing is
            // deleted, so the command must be started again.
            getHost ().getPremiumManager ().promptPurchase ();
        }
        else
        {
            pendingCommand = this;
            Context context = getHost().getActivity ();

            // Captured here because execute clears the editor selection before it reads these
            // indices.
            selectedIndices = getHost ().getSelection ().getSelectedLines ();

            if (getHost ().isModified ())
            {
                // No need to show dialogs if file is already dirty
                getHost().getCommandHistory().execute(pendingCommand);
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
                                getHost().getCommandHistory().execute(pendingCommand);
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
