/*
 * Lets the user change the text encoding the subtitle file is read with. A spinner lists
 * EncodingList's names and starts on the file's current encoding index. Any later choice that
 * differs is stored on the file, and host.reloadSubtitle() is called.
 */
package video.tools.easysubtitles.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.helper.EncodingList;

public class EncodingFragment extends BaseEditFragment
{
	/**
	 * Stays -1 until the first spinner callback; after that it only marks that the initial
	 * callback has passed.
	 */
	private int selectedEncoding;

	public EncodingFragment()
	{
		selectedEncoding = -1;
	}

	@Override
	protected void setupViews()
	{
		if (subtitleFile == null)
		{
			return;
		}

		Spinner spEncoding = (Spinner) getView().findViewById(R.id.spChooseEncoding);
		List<String> encodingList = EncodingList.getEncodings();
		ArrayAdapter<String> encodingListAdapter =
				new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, encodingList);
		encodingListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spEncoding.setAdapter(encodingListAdapter);

		// The spinner position serves as the encoding index, so getEncoding() values and the
		// EncodingList order must match.
		spEncoding.setSelection(subtitleFile.getEncoding());
		spEncoding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				onEncodingSelected(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});
	}

	private void onEncodingSelected(int newEncoding)
	{
		// A Spinner reports its initial selection through onItemSelected, and that first call only
		// records the current encoding, so opening the panel does not reload the file.
		if (selectedEncoding == -1)
		{
			selectedEncoding = subtitleFile.getEncoding();
		}
		else
		{
			if (newEncoding != subtitleFile.getEncoding())
			{
				subtitleFile.setEncoding(newEncoding);
				host.reloadSubtitle();
			}
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_editencoding;
	}
}
