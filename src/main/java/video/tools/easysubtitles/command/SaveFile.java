/*
 * Saves the subtitle file behind a progress dialog and reports the result with a toast. The work
 * happens in start(), and the command is never handed to the command history. For that reason
 * execute and undo are empty, and a save cannot be undone.
 */
package video.tools.easysubtitles.command;

import android.util.Log;
import android.widget.Toast;

import com.b.a.dialog.ProgressDialogHelper;
import com.b.a.dialog.ProgressSource;

import video.tools.easysubtitles.R;

public class SaveFile  extends Command
{
    /**
     * Holds the return code of save() between onStart and onFinish.
     */
    int saveResult;

    @Override
    protected void start()
    {
        ProgressDialogHelper dh = new ProgressDialogHelper (getHost ().getActivity ());

        dh.setProgressSource (new ProgressSource ()
        {
            @Override
            public int getProgress() {
                return 0;
            }

            @Override
            public void onStart()
            {
                // The value returned by save() is kept for onFinish, which picks the toast.
                saveResult = getHost ().getSubtitleFile ().save ();
            }

            @Override
            public void onFinish()
            {
                // -1 shows the failure message and 0 the success message. Any other value shows no
                // toast.
                switch (saveResult)
                {
                    case -1:
                    {
                        Log.d ("STE_COMMAND_SAVE", "Saving file failed");
                        Toast.makeText (getHost ().getActivity (), getHost ().getActivity ().getString (R.string.MsgFileSavedFailoverFailed), Toast.LENGTH_SHORT).show ();

                        break;
                    }

                    case 0:
                    {
                        Log.d ("STE_COMMAND_SAVE", "Saving file successfull");
                        Toast.makeText (getHost ().getActivity (), getHost ().getActivity ().getString (R.string.MsgFileSaved), Toast.LENGTH_SHORT).show ();
                        break;
                    }
                }
            }
        });

        dh.setTitle (getHost ().getActivity ().getString (R.string.MsgProcessingSaving));
        dh.setMessage (getHost ().getActivity ().getString (R.string.MsgWait));
        dh.start ();
    }

    @Override
    public void execute()
    {

    }

    @Override
    public void undo()
    {

    }
}
