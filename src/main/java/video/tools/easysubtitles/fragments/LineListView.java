/*
 * Keeps the subtitle, host and scroll position in fields so calls made before onCreateView are not
 * lost, then builds the adapter and RecyclerView from them. Until then adapter and recyclerView
 * are null, and setSubtitle, scrollTo and refresh only store or skip. A bind after the view exists
 * does not reach the adapter, but the tap handlers read the host field each time they fire.
 */
package video.tools.easysubtitles.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import video.tools.easysubtitles.dialog.SubtitleEditDialog;
import video.tools.easysubtitles.editor.SubtitleAdapter;
import video.tools.easysubtitles.editor.SubtitleObject;
import video.tools.easysubtitles.host.EditorHost;

/**
 * The editor's list of lines. A tap toggles the line in the host's selection, and a long press
 * opens the line in SubtitleEditDialog. setSubtitle, bind and scrollTo may run before the list
 * exists; their values are applied when it is created.
 */
public class LineListView extends Fragment
{
	private SubtitleObject subtitle;

	private EditorHost host;

	private RecyclerView recyclerView;

	private SubtitleAdapter adapter;

	private int scrollPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		adapter = new SubtitleAdapter(getActivity());
		adapter.setHost(host);
		adapter.setSubtitle(subtitle);
		adapter.setListener(new SubtitleAdapter.ItemActionListener()
		{
			@Override
			public void onItemClick(int position)
			{
				// host is read at tap time, so bind must have run before the first tap.
				host.getSelection().toggleLine(position);
			}

			@Override
			public void onItemLongClick(int position)
			{
				new SubtitleEditDialog().setEditor(host).setItem(subtitle, position)
						.show(getActivity().getSupportFragmentManager(), "dialog");
			}
		});

		recyclerView = new RecyclerView(getActivity());
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
		// Applies a position stored by scrollTo before the view existed; 0, the top, by default.
		recyclerView.scrollToPosition(scrollPosition);
		return recyclerView;
	}

	public void setSubtitle(SubtitleObject subtitleObject)
	{
		subtitle = subtitleObject;
		if (adapter != null)
		{
			adapter.setSubtitle(subtitle);
		}
	}

	public void bind(EditorHost editorHost)
	{
		host = editorHost;
	}

	/**
	 * Null before onCreateView.
	 */
	public RecyclerView getRecyclerView()
	{
		return recyclerView;
	}

	public void scrollTo(int position)
	{
		scrollPosition = position;
		if (recyclerView != null)
		{
			recyclerView.scrollToPosition(position);
		}
	}

	public void refresh()
	{
		if (adapter != null)
		{
			// Rebinds every row, since the caller does not say which lines changed.
			adapter.notifyDataSetChanged();
		}
	}
}
