/*
 * Keeps executed commands in a list for undo and redo. execute() gives a command a finish listener
 * and runs it, and only a zero result records it, after any undone entries are dropped.
 * undoneCount marks how many entries at the end of the list are undone, and changes report the
 * undo and redo counts to the ChangeListener.
 */
package video.tools.easysubtitles.command;

import java.util.ArrayList;

import video.tools.easysubtitles.host.EditorHost;

public class CommandHistory
{
    public interface ChangeListener
    {
        public void onChanged (int undoCount, int redoCount);
    }

    ArrayList <Command> commands = new ArrayList <Command> ();
    int undoneCount = 0;

    ChangeListener listener;

    public void execute (Command c)
    {
        c.attach (new Command.FinishListener()
        {
            @Override
            public void onFinished (Command target, int result)
            {
                // A non-zero result only refreshes the counts, and the command is not recorded.
                if (result != 0)
                {
                    notifyListener ();
                }
                else
                {
                    // For example, 5 commands with 2 undone run the loop for i = 3 and 4, removing
                    // the last entry twice.
                    int length = commands.size ();

                    // Drop the undone commands before recording the new one
                    for (int i = commands.size () - undoneCount; i < length; i ++)
                    {
                        commands.remove (commands.size () - 1);
                    }

                    undoneCount = 0;

                    commands.add (target);

                    notifyListener ();
                }
            }
        });

        c.execute ();
    }

    public void undo ()
    {
        if (commands.size () - undoneCount > 0)
        {
            undoneCount ++;
            // With 3 commands and none undone, undoneCount becomes 1 and the entry at index 2 is
            // undone. The new listener replaces the recording one, so the command's own notify
            // does not record it again.
            commands.get (commands.size () - undoneCount).attach (new Command.FinishListener ()
            {
                @Override
                public void onFinished(Command target, int result)
                {
                    notifyListener ();
                }
            }).undo ();
        }
    }

    public void redo ()
    {
        if (undoneCount > 0)
        {
            undoneCount --;
            // With 3 commands and 1 undone, undoneCount becomes 0 and the entry at index 2 is
            // executed again.
            commands.get (commands.size () - undoneCount - 1).attach (new Command.FinishListener() {
                @Override
                public void onFinished(Command target, int result) {
                    notifyListener ();
                }
            }).execute ();
        }
    }

    public void clear ()
    {
        int count = commands.size ();

        for (int i = 0; i < count; i++)
        {
            commands.remove (0);
        }

        undoneCount = 0;

        notifyListener ();
    }

    /**
     * Binds the recorded commands to a new host, so their undo and redo reach the editor that
     * took this history over.
     */
    public void setHost (EditorHost host)
    {
        for (int i = 0; i < commands.size (); i++)
        {
            // Assigns the field directly, because Command.setHost would call start() again.
            commands.get (i).host = host;
        }
    }

    public CommandHistory setListener (ChangeListener listener)
    {
        this.listener = listener;

        notifyListener ();

        return this;
    }

    public void notifyListener ()
    {
        if (listener == null)
            return;

        listener.onChanged (commands.size() - undoneCount, undoneCount);
    }
}
