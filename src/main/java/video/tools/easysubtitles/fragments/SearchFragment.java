/*
 * Finds the next line whose text contains the search string, ignoring case, then selects that line
 * and scrolls to it. Repeated presses continue after the previous match and wrap around at the end
 * of the file.
 */
package video.tools.easysubtitles.fragments;

import android.view.View;
import android.widget.EditText;

import video.tools.easysubtitles.R;

public class SearchFragment extends BaseEditFragment
{
	/**
	 * Index where the next search begins. After a match on the last line it equals the line count,
	 * and the modulo in findNext() wraps it to 0.
	 */
	private int searchStart;

	@Override
	protected void setupViews()
	{
		searchStart = 0;

		getView().findViewById(R.id.bSubEditApply).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				findNext();
			}
		});
	}

	private void findNext()
	{
		host.getSelection().clearSelection();

		String search = ((EditText) getView().findViewById(R.id.eSearch)).getText().toString().toLowerCase();

		// search cyclically, starting after the previous match
		int searchCount = subtitleFile.getLines().size();
		int nextFound = -1;
		for (int i = 0; i < searchCount; i++)
		{
			// With 5 lines and searchStart 3, lines are checked in the order 3, 4, 0, 1, 2. With
			// zero lines the loop never runs, so there is no modulo by zero. An empty search
			// matches every line, so each press moves one line on.
			int test = (i + searchStart ) % searchCount;
			String testString = subtitleFile.getLine(test).getText().toLowerCase();

			if (testString.indexOf(search) > -1)
			{
				// Setting i to the count ends the loop at the first match.
				i = searchCount;
				nextFound = test;
			}
		}

		// If nothing matches, the selection stays cleared and searchStart is unchanged.
		if (nextFound > -1)
		{
			searchStart = nextFound + 1;
			host.getSelection().clearSelection();
			host.getSelection().toggleLine(nextFound);
			host.getRecyclerView().scrollToPosition(nextFound);
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_editsearch;
	}
}
