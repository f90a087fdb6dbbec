package video.tools.easysubtitles.command;

import com.b.a.dialog.ProgressDialogHelper;
import com.b.a.dialog.ProgressSource;
import video.tools.easysubtitles.R;
import video.tools.easysubtitles.host.EditorHost;

/**
 * Base for undoable editor actions. The command reports completion through notifyListener.
 * CommandHistory records a command only when result is 0; any other result just refreshes its
 * listeners.
 */
public abstract class Command
{
    public interface FinishListener
    {
        void onFinished (Command target, int result);
    }

    int result;

    EditorHost host;
    boolean silent = false;

    FinishListener listener;

    /**
     * Binds command to host instance, resets the result and starts the command.
     * @param host Instance of editor host
     */
    public void setHost (EditorHost host)
    {
        // Reset before start(), because start may hand the command to history at once, and the
        // history listener reads result on completion.
        result = 0;

        this.host = host;

        start ();
    }

    public Command attach (FinishListener listener)
    {
        this.listener = listener;

        return this;
    }

    /**
     * Runs provided task with progress modal dialog displayed,
     * or directly when the command is silent.
     * @param source Task to run
     */
    protected void runWithProgress (ProgressSource source)
    {
        // With silent set, onStart and onFinish run one after the other on the calling thread, and
        // no dialog is shown.
        if (silent)
        {
            source.onStart ();
            source.onFinish ();
        }
        else
        {
            ProgressDialogHelper dh = new ProgressDialogHelper (getHost ().getActivity ());

            dh.setProgressSource (source);
            dh.setTitle (getHost ().getActivity ().getString (R.string.MsgProcessing));
            dh.setMessage (getHost ().getActivity ().getString (R.string.MsgWait));
            dh.start ();
        }
    }

    /**
     * Return instance of command host so it can be accessed
     * from within overriden execute/undo/start functions
     * @return Reference to host which was used with setHost ()
     */
    protected EditorHost getHost ()
    {
        return host;
    }

    /**
     * Notifies the attached listener with the command result,
     * so UI can be refreshed after the command has run.
     */
    protected void notifyListener ()
    {
        // With no listener attached, completion is dropped. CommandHistory attaches one before
        // each execute or undo it triggers.
        if (listener != null)
        {
            listener.onFinished (this, result);
        }
    }

    /**
     * Performs the command's action.
     */
    protected abstract void execute ();

    /**
     * Undoes the action performed with execute ()
     */
    protected abstract void undo ();


    /**
     * Starts the command. This method may check parameters or ask user to confirm the
     * action before the command is handed over to the command history.
     */
    protected abstract void start ();
}
