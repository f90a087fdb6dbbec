/*
 * Runs find-and-replace over the subtitle file. On apply it reads the search text, the replacement
 * and the regular-expression flag. It checks that a regular expression compiles, then hands all
 * three values to the FindReplace command. The regex example text is shown only while the regex
 * box is ticked.
 */
package video.tools.easysubtitles.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.command.FindReplace;

public class ReplaceFragment extends BaseEditFragment
{
	private int position;

	@Override
	protected void setupViews()
	{
		position = 0;

		getView().findViewById(R.id.bSubEditApply).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String replace = ((EditText) getView().findViewById(R.id.eReplace)).getText().toString();
				String with = ((EditText) getView().findViewById(R.id.eReplaceBy)).getText().toString();
				boolean isRegExp = ((CheckBox) getView().findViewById(R.id.cbIsRegEx)).isChecked();

				// An empty search text does nothing, while an empty replacement is allowed and is
				// passed on.
				if (replace.length() > 0)
				{
					if (isRegExp)
					{
						// validate the expression before applying it
						try
						{
							// The pattern is compiled only to catch a syntax error here and show a
							// short message, and the compiled result is discarded.
							Pattern.compile(replace);
						}
						catch (PatternSyntaxException x)
						{
							Toast.makeText(getContext(), getContext().getString(R.string.MsgRegExInvalid), Toast.LENGTH_SHORT).show();
							return;
						}
					}

					new FindReplace()
							.configure(replace, with, isRegExp)
							.setHost(host);
				}
			}
		});

		getView().findViewById(R.id.cbIsRegEx).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				updateExampleVisibility();
			}
		});

		// This runs once at setup, so the example's visibility matches the checkbox's initial
		// checked state.
		updateExampleVisibility();
	}

	private void updateExampleVisibility()
	{
		boolean isRegExp = ((CheckBox) getView().findViewById(R.id.cbIsRegEx)).isChecked();

		if (isRegExp)
		{
			getView().findViewById(R.id.txRegExExample).setVisibility(View.VISIBLE);
		}
		else
		{
			getView().findViewById(R.id.txRegExExample).setVisibility(View.GONE);
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_editreplace;
	}
}
