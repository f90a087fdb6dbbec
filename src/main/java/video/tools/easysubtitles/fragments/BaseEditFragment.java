/*
 * Shared base for the editor tool panels. bind() copies the subtitle file, activity and host from
 * an EditorHost, and onCreateView inflates the layout the subclass names. onActivityCreated wires
 * the cancel button to host.closeTool() and then hands over to the subclass's setupViews().
 */
package video.tools.easysubtitles.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.host.EditorHost;
import video.tools.easysubtitles.editor.SubtitleObject;

/**
 * Base for the editor panels. bind() must run before the view is created, because setupViews()
 * reads the subtitle file, host and context that bind() sets.
 */
public abstract class BaseEditFragment extends Fragment
{
	protected SubtitleObject subtitleFile;

	protected EditorHost host;

	protected Context context;

	protected abstract int getLayoutId();

	protected abstract void setupViews();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout is inflated with no parent, so layout parameters from the container are not
		// applied to its root.
		return inflater.inflate(getLayoutId(), null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Every subclass layout must contain bSubEditCancel, because the result of findViewById is
		// used without a null check.
		getView().findViewById(R.id.bSubEditCancel).setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						host.closeTool();
					}
				});

		setupViews();
	}

	/**
	 * Returns this so that creating and binding the fragment can be chained in one expression.
	 */
	public BaseEditFragment bind(EditorHost editorHost)
	{
		subtitleFile = editorHost.getSubtitleFile();
		context = editorHost.getActivity();
		host = editorHost;
		return this;
	}
}
