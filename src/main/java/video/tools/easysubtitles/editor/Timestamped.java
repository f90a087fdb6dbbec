/*
 * Declares one method through which an object reports a time.
 */
package video.tools.easysubtitles.editor;

public interface Timestamped {
	public long getTime();
}
