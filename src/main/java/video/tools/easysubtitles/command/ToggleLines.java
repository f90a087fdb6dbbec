package video.tools.easysubtitles.command;

import com.b.a.dialog.ProgressSource;

import java.util.ArrayList;
import java.util.List;

import video.tools.easysubtitles.editor.SubtitleLine;

/**
 * Calls shiftTime on either every line or the given indices. undo repeats the call with forward
 * inverted and the same four parameters, so shiftTime(!forward, ...) has to reverse
 * shiftTime(forward, ...).
 */
public class ToggleLines extends Command
{
    List<Integer> indices;
    boolean forward;
    int hours;
    int minutes;
    int seconds;
    int millis;

    @Override
    public void execute()
    {
        runWithProgress(new ProgressSource()
        {
            @Override
            public void onStart()
            {
                applyShift(forward);
            }

            @Override
            public void onFinish()
            {
                getHost().refreshList();
                notifyListener();
            }

            @Override
            public int getProgress()
            {
                return 0;
            }
        });
    }


    // Applies to all lines when no indices are given, otherwise only to the selected ones
    private void applyShift(boolean forward)
    {
        List lines = getHost().getSubtitleFile().getLines();

        // A null indices list means every line in the file.
        if (this.indices == null)
        {
            for (int i = 0, l = lines.size (); i < l; i++)
            {
                ((SubtitleLine) lines.get(i)).shiftTime(forward, hours, minutes, seconds, millis);
            }
        }
        else
        {
            List shifted = new ArrayList();
            for (int i = 0, l = indices.size (); i < l; i++)
            {
                shifted.add(lines.get(indices.get(i)));
                ((SubtitleLine) lines.get(indices.get(i))).shiftTime(forward, hours, minutes, seconds, millis);
            }

            // The subset has moved relative to the unshifted lines, so the file is re-sorted.
            getHost().getSubtitleFile().sortLines();

            // The indices follow the shifted lines to their sorted places, so undo and redo shift
            // the same lines again.
            for (int i = 0, l = indices.size (); i < l; i++)
            {
                indices.set(i, lines.indexOf(shifted.get(i)));
            }
        }

        getHost().getSubtitleFile().setModified();
    }


    @Override
    public void undo()
    {
        runWithProgress(new ProgressSource()
        {
            @Override
            public void onStart()
            {
                applyShift (!forward);
            }

            @Override
            public void onFinish()
            {
                getHost().refreshList();
                notifyListener();
            }

            @Override
            public int getProgress()
            {
                return 0;
            }
        });
    }

    @Override
    protected void start()
    {
        getHost().getCommandHistory().execute(this);
    }

    public ToggleLines configure (List<Integer> indices, boolean forward, int hours, int minutes, int seconds, int millis)
    {
        // The list reference is stored as is. Changes the caller makes later affect what execute
        // and undo touch.
        this.indices = indices;
        this.forward = forward;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.millis = millis;

        return this;
    }
}
