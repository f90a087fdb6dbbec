package video.tools.easysubtitles.command;

import com.b.a.dialog.ProgressSource;

import java.util.ArrayList;
import java.util.List;

import video.tools.easysubtitles.editor.SubtitleLine;

/**
 * Calls shiftTime on either every line or the given indices. undo repeats the call with flag
 * inverted and the same four parameters, so shiftTime(!flag, ...) has to reverse shiftTime(flag,
 * ...).
 */
public class ToggleLines extends Command
{
    List<Integer> indices;
    boolean flag;
    int paramA;
    int paramB;
    int paramC;
    int paramD;

    @Override
    public void execute()
    {
        runWithProgress(new ProgressSource()
        {
            @Override
            public void onStart()
            {
                applyFlag(flag);
            }

            @Override
            public void onFinish()
            {
                getHost().closeSubtitles();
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
    private void applyFlag(boolean flag)
    {
        List lines = getHost().getSubtitleFile().getLines();

        // A null indices list means every line in the file.
        if (this.indices == null)
        {
            for (int i = 0, l = lines.size (); i < l; i++)
            {
                ((SubtitleLine) lines.get(i)).shiftTime(flag, paramA, paramB, paramC, paramD);
            }
        }
        else
        {
            List shifted = new ArrayList();
            for (int i = 0, l = indices.size (); i < l; i++)
            {
                shifted.add(lines.get(indices.get(i)));
                ((SubtitleLine) lines.get(indices.get(i))).shiftTime(flag, paramA, paramB, paramC, paramD);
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
                applyFlag (!flag);
            }

            @Override
            public void onFinish()
            {
                getHost().closeSubtitles();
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
        getHost().getSubtitles().execute(this);
    }

    public ToggleLines configure (List<Integer> indices, boolean flag, int a, int b, int c, int d)
    {
        // The list reference is stored as is. Changes the caller makes later affect what execute
        // and undo touch.
        this.indices = indices;
        this.flag = flag;
        this.paramA = a;
        this.paramB = b;
        this.paramC = c;
        this.paramD = d;

        return this;
    }
}
