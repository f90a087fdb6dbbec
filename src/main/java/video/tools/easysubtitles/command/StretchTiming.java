/*
 * Stretches or compresses the timing of lines firstIndex through lastIndex by calling shiftLines
 * with a base time and a ratio. start() derives the ratio from the target span and the current
 * span between the two lines' start times. It also saves the inverse ratio and the original first
 * start time, then hands the command to history. execute and undo both call shiftLines behind a
 * progress dialog.
 */
package video.tools.easysubtitles.command;

import com.b.a.dialog.ProgressSource;

public class StretchTiming extends Command
{
    private long baseTime;
    private float ratio;

    private int firstIndex;
    private int lastIndex;
    private long newFirst;
    private long newLast;
    private long originalStart;
    private float inverseRatio;

    @Override
    public void execute ()
    {
        runWithProgress(new ProgressSource() {
            @Override
            public void onStart()
            {
                getHost().getSubtitleFile().shiftLines (firstIndex, lastIndex, baseTime, ratio);
            }

            @Override
            public void onFinish()
            {
                getHost().refreshList();

                notifyListener();
            }

            @Override
            public int getProgress() {
                return 0;
            }
        });
    }

    @Override
    public void undo()
    {
        runWithProgress(new ProgressSource()
        {
            @Override
            public void onStart()
            {
                // Undo passes the original first start time and the inverse ratio, so a ratio of
                // 2.0 is undone with 0.5.
                getHost().getSubtitleFile().shiftLines(firstIndex, lastIndex, originalStart, inverseRatio);
            }

            @Override
            public void onFinish()
            {
                getHost().refreshList();
                notifyListener();
            }

            @Override
            public int getProgress() {
                return 0;
            }
        });
    }

    @Override
    protected void start()
    {
        long targetLength = newLast - newFirst;
        // Only start times are compared; end times do not enter the ratio.
        long currentLength = getHost().getSubtitleFile().getLine (lastIndex).getStartTime () - getHost().getSubtitleFile().getLine (firstIndex).getStartTime ();

        // For example, a target of 1000..5000 (4000) over lines starting at 2000..4000 (2000)
        // gives ratio 2.0 and inverseRatio 0.5. Equal start times make currentLength 0, and float
        // division then yields Infinity or NaN instead of throwing.
        ratio = (float) targetLength / (float) currentLength;
        baseTime = newFirst;

        inverseRatio = (float) currentLength / (float) targetLength;
        // Read before execute runs, while the first line still has its old start time.
        originalStart = getHost().getSubtitleFile().getLine (firstIndex).getStartTime ();

        getHost().getCommandHistory ().execute (this);
    }

    public StretchTiming configure (int from, int to, long newFirst, long newLast)
    {
        this.firstIndex = from;
        this.lastIndex = to;
        this.newFirst = newFirst;
        this.newLast = newLast;

        return this;
    }
}
