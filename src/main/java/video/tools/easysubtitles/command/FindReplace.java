/*
 * Runs a find-and-replace over the text of every layer 1 line, behind a progress dialog unless the
 * command is silent. Each changed line's index and old text are stored in changes, and undo writes
 * them back. Lines are not re-sorted, so the stored indices stay valid. onFinish notifies only
 * when at least one line changed, so a search that changes nothing leaves the history untouched.
 */
package video.tools.easysubtitles.command;

import com.b.a.dialog.ProgressSource;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import video.tools.easysubtitles.editor.SubtitleLine;

public class FindReplace extends Command {
    boolean regex;
    String pattern;
    String replacement;

    /**
     * One edited line: its index in the file and its text before the replace.
     */
    private class Change {
        public int lineIndex;
        public String oldText;
    }

    ArrayList<Change> changes;

    @Override
    public void execute() {
        runWithProgress(new ProgressSource() {
            @Override
            public void onStart() {
                changes = new ArrayList<Change>();

                int size = getHost().getSubtitleFile().getLines().size();

                for (int i = 0; i < size; i++) {
                    SubtitleLine line = getHost().getSubtitleFile().getLines().get(i);

                    if (line.getLayer() == 1) {
                        String newText;

                        if (regex) {
                            // In regex mode the pattern is a Java regular expression, and the
                            // replacement may refer to groups such as $1.
                            newText = line.getText().replaceAll(pattern, replacement);
                        } else {
                            // Quoting makes both strings literal: pattern "a.b" matches only the
                            // text a.b, and replacement "$1" is inserted as written.
                            newText = line.getText().replaceAll(Pattern.quote(pattern), Matcher.quoteReplacement(replacement));
                        }

                        // Only lines whose text actually differs are recorded and marked modified.
                        if (newText.compareTo(line.getText()) != 0) {
                            Change change = new Change();

                            change.lineIndex = i;
                            change.oldText = line.getText();

                            changes.add(change);

                            line.setText(newText);

                            getHost().getSubtitleFile().setModified();
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                if (changes.size() > 0) {
                    getHost().refreshList();
                    notifyListener();
                }
            }

            @Override
            public int getProgress() {
                return 0;
            }
        });
    }

    @Override
    public void undo() {
        runWithProgress(new ProgressSource() {
            @Override
            public void onStart() {
                for (int i = 0; i < changes.size(); i++) {
                    getHost().getSubtitleFile().getLine(changes.get(i).lineIndex).setText(changes.get(i).oldText);
                }
            }

            @Override
            public void onFinish() {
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
    protected void start() {
        getHost().getCommandHistory().execute(this);
    }

    public Command configure(String pattern, String replacement, boolean regex) {
        this.pattern = pattern;
        this.replacement = replacement;
        this.regex = regex;

        return this;
    }
}
