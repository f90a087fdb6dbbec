/*
 * Binds each line of the current subtitle to a recycler row showing start, end, text, an optional
 * comment and an optional line number. Row backgrounds come from the host's selection, so setHost
 * must be called before any row is bound. Taps and long taps go to the ItemActionListener with the
 * row's position; the setters here do not notify the recycler, so callers refresh it after
 * changing the subtitle or the number setting.
 */
package video.tools.easysubtitles.editor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.host.EditorHost;

public class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.SubtitleViewHolder> {
	private SubtitleObject subtitleFile;
	private EditorHost host;
	private ItemActionListener listener;
	private boolean showNumbers;
	private Context context;
	
	public SubtitleAdapter(Context context) {
		showNumbers = false;
		this.context = context;
		// An empty SrtParser lets getItemCount work before any subtitle is set. setSubtitle falls
		// back to one the same way when given null.
		subtitleFile = new SrtParser(context);
	}
	
	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}
	
	public void setSubtitle(SubtitleObject subtitle) {
		subtitleFile = subtitle;
		if(subtitleFile == null)
			subtitleFile = new SrtParser(context);
	}
	
	@Override
	public void onBindViewHolder(SubtitleViewHolder holder, int position) {
		final int i = position;
		holder.startView.setText(subtitleFile.getStart(position));
		holder.endView.setText(subtitleFile.getEnd(position));
		holder.textView.setText(subtitleFile.getText(position));
		// A null comment hides the row's comment view; StyleLine rows always return null here.
		if(subtitleFile.getLine(position).getComment() != null) {
			holder.styleView.setVisibility(View.VISIBLE);
			holder.styleView.setText(subtitleFile.getLine(position).getComment());
		}
		else
			holder.styleView.setVisibility(View.GONE);
		if(showNumbers) {
			holder.lineNumberView.setVisibility(View.VISIBLE);
			// Numbers shown to the user start at one: position 0 reads "#1".
			holder.lineNumberView.setText("#" + Integer.toString(position + 1));
		}
		else
			holder.lineNumberView.setVisibility(View.GONE);
		// Highlight takes precedence over selection, and a row that is neither gets its background
		// cleared, which matters because recycled views keep the color from the line they showed
		// before.
		if(host.getSelection().isHighlighted(position))
			holder.containerView.setBackgroundColor(context.getResources().getColor(R.color.ColorBackgroundHighlighted));
		else if(host.getSelection().isSelected(position))
			holder.containerView.setBackgroundColor(context.getResources().getColor(R.color.ColorBackgroundSelected));
		else
			holder.containerView.setBackgroundDrawable(null);
		// The position is captured when the row is bound, so the listener receives the index the
		// row had at that time.
		holder.containerView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(listener != null)
					listener.onItemLongClick(i);
				return true;
			}
		});
		holder.containerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onItemClick(i);
			}
		});
	}
	
	@Override
	public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subtitleedit_row, parent, false);
		SubtitleViewHolder holder = new SubtitleViewHolder(view);
		return holder;
	}
	
	@Override
	public int getItemCount() {
		// Counts the subtitle's line list directly, including any style rows at its head.
		return subtitleFile.getLines().size();
	}
	
	public void setHost(EditorHost host) {
		this.host = host;
	}
	
	public void setShowNumbers(boolean showHide) {
		showNumbers = showHide;
	}
	
	public static class SubtitleViewHolder extends RecyclerView.ViewHolder {
		public TextView startView;
		public TextView endView;
		public TextView textView;
		public TextView styleView;
		public TextView lineNumberView;
		public RelativeLayout containerView;
		
		public SubtitleViewHolder(View view) {
			super(view);
			startView = (TextView)view.findViewById(R.id.SubtitleTimeStart);
			endView = (TextView)view.findViewById(R.id.SubtitleTimeEnd);
			textView = (TextView)view.findViewById(R.id.SubtitleText);
			styleView = (TextView)view.findViewById(R.id.SubtitleStyle);
			lineNumberView = (TextView)view.findViewById(R.id.SubtitleLineNumber);
			containerView = (RelativeLayout)view.findViewById(R.id.SubtitleItemContainer);
		}
	}
	
	public interface ItemActionListener {
		public void onItemClick(int position);
		public void onItemLongClick(int position);
	}
}
