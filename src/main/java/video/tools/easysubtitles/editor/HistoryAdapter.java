/*
 * Feeds a list view with previously opened subtitle paths, showing each path as its parent folder
 * above its file name. Rows are inflated from history_row once and then recycled, with a holder
 * kept in the view's tag so the child views are looked up only when a row is inflated.
 */
package video.tools.easysubtitles.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import video.tools.easysubtitles.R;

public class HistoryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Full file paths, one per row; getCount, getItem and getView all index into this list.
	 */
	ArrayList<String> items;
	
	public HistoryAdapter(Context context) {
		this.context = context;
		items = new ArrayList<String>();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	/**
	 * Stores the caller's list itself rather than a copy, and does not call notifyDataSetChanged,
	 * so the caller must do that after changing the items.
	 */
	public void setItems(ArrayList<String> list) {
		items = list;
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.history_row, parent, false);
			holder = new HistoryViewHolder();
			holder.folderView = (TextView)convertView.findViewById(R.id.HistoryItemFolder);
			holder.fileView = (TextView)convertView.findViewById(R.id.HistoryItemFile);
			holder.containerView = (LinearLayout)convertView.findViewById(R.id.HistoryItemContainer);
			holder.folderView.setId(position);
			holder.fileView.setId(position);
			holder.containerView.setId(position);
			convertView.setTag(holder);
		}
		else
			holder = (HistoryViewHolder)convertView.getTag();
		// For "/sdcard/subs/movie.srt" the folder line shows "/sdcard/subs" and the file line
		// shows "movie.srt"; a bare name with no folder has a null parent.
		File file = new File(items.get(position));
		holder.folderView.setText(file.getParent());
		holder.fileView.setText(file.getName());
		return convertView;
	}
	
	static class HistoryViewHolder {
		TextView folderView;
		TextView fileView;
		LinearLayout containerView;
	}
}
