/*
 * Tracks which subtitle rows are selected and which single row is highlighted, under one of three
 * modes that decide how a tap changes the selection. The selected list holds line indexes in
 * ascending order: at most one in single mode, any number in multiple mode, and the two ends of a
 * span in range mode. Every change to the selection or highlight asks the host to redraw its list,
 * so setHost must be called before any of them, and the listener hears only about lines that are
 * newly added.
 */
package video.tools.easysubtitles.editor;

import video.tools.easysubtitles.host.EditorHost;

import java.util.ArrayList;
import java.util.Collections;

public class LineSelection {
	ArrayList<Integer> selected = new ArrayList<Integer>();
	/**
	 * -1 means no row is highlighted; the highlight is kept apart from the selection and
	 * clearSelection leaves it as it is.
	 */
	int highlighted = -1;
	EditorHost host;
	// 1 = single, 2 = multiple, 3 = range
	int mode = 1;
	SelectionListener listener;
	
	public void selectSingle(int index) {
		mode = 1;
		clearList();
		selected.add(index);
		host.refreshList();
	}
	
	public void clearSelection() {
		clearList();
		mode = 1;
		host.refreshList();
	}
	
	/**
	 * A second tap on the only selected line in single mode deselects it without notifying the
	 * listener. In range mode a tap inside the current span does nothing: with ends [5, 9],
	 * tapping 3 gives [3, 9], tapping 12 gives [5, 12] and tapping 7 leaves it unchanged.
	 */
	public void toggleLine(int index) {
		switch(mode) {
			case 1: // single
				if(selected.size() > 0) {
					if(selected.get(0) == index)
						selected.remove(0);
					else {
						selected.remove(0);
						selected.add(index);
						notifyListener(index);
					}
				}
				else {
					selected.add(index);
					notifyListener(index);
				}
				break;
			case 2: // multiple
				boolean found = false;
				// The list is sorted, so the scan stops once it passes index; setting i to the
				// size ends the loop after a removal or an overshoot.
				for(int i = 0; i < selected.size(); i++) {
					if(selected.get(i) == index) {
						selected.remove(i);
						i = selected.size();
						found = true;
					}
					else if(selected.get(i) > index)
						i = selected.size();
				}
				if(!found) {
					selected.add(index);
					Collections.sort(selected);
					notifyListener(index);
				}
				break;
			case 3: // range
				if(selected.size() == 0) {
					selected.add(index);
					notifyListener(index);
				}
				else if(selected.size() == 1) {
					if(selected.get(0) > index) {
						selected.add(0, index);
						notifyListener(index);
					}
					else if(selected.get(0) < index) {
						selected.add(index);
						notifyListener(index);
					}
				}
				else if(selected.size() == 2) {
					if(selected.get(0) > index) {
						selected.remove(0);
						selected.add(0, index);
						notifyListener(index);
					}
					else if(selected.get(1) < index) {
						selected.remove(1);
						selected.add(index);
						notifyListener(index);
					}
				}
				break;
		}
		host.refreshList();
	}
	
	public boolean isHighlighted(int index) {
		return highlighted == index;
	}
	
	public void setHighlighted(int index) {
		highlighted = index;
		host.refreshList();
	}
	
	public void clearHighlight() {
		highlighted = -1;
		host.refreshList();
	}
	
	/**
	 * Range mode tests whether index lies between the two ends inclusive, so [4, 8] selects 6; the
	 * other modes search the sorted list and stop early.
	 */
	public boolean isSelected(int index) {
		boolean select = false;
		if(mode == 3) {
			if(selected.size() == 1 && selected.get(0) == index)
				select = true;
			else if(selected.size() == 2 && selected.get(0) <= index && selected.get(1) >= index)
				select = true;
		}
		else {
			for(int i = 0; i < selected.size(); i++) {
				if(selected.get(i) == index) {
					select = true;
					break;
				}
				else if(selected.get(i) > index)
					break;
			}
		}
		return select;
	}
	
	public int getFirstSelected() {
		if(selected.size() == 0)
			return -1;
		return selected.get(0);
	}
	
	public int getLastSelected() {
		if(selected.size() == 0)
			return -1;
		return selected.get(selected.size() - 1);
	}
	
	public int getSelectionCount() {
		return selected.size();
	}
	
	/**
	 * The result is a separate list, so callers can change it without touching the selection.
	 */
	public ArrayList<Integer> getSelectedLines() {
		ArrayList<Integer> array;
		// range, return full range
		if(mode == 3 && selected.size() == 2) {
			array = new ArrayList<Integer>();
			for(int i = selected.get(0); i <= selected.get(1); i++)
				array.add(i);
		}
		// return line or line selection
		else
			array = (ArrayList<Integer>)selected.clone();
		return array;
	}
	
	/**
	 * Moving from range to multiple fills in the lines between the ends, so [4, 8] becomes [4, 5,
	 * 6, 7, 8]. Moving to single keeps only the first entry, and moving to range drops everything
	 * between the first and last, so [2, 5, 7, 9] becomes [2, 9].
	 */
	public void setMode(int newMode) {
		// switching from range to multiple,
		// complete missing lines
		if(
			(mode == 3) &&
			(newMode == 2) &&
			(selected.size() == 2) &&
			(selected.get(1) - selected.get(0) > 1)
		) {
			int first = selected.get(0);
			int last = selected.get(1);
			for(int i = first + 1; i < last; i++)
				selected.add(selected.size() - 1, i);
		}
		mode = newMode;
		if(mode == 1 && selected.size() > 1)
			while(selected.size() > 1)
				selected.remove(1);
		else if(mode == 3 && selected.size() > 2)
			while(selected.size() > 2)
				selected.remove(1);
		host.refreshList();
	}
	
	public void setHost(EditorHost host) {
		this.host = host;
	}
	
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}
	
	private void clearList() {
		while(selected.size() > 0)
			selected.remove(0);
	}
	
	private void notifyListener(int newLine) {
		if(listener != null)
			listener.onLineSelected(newLine);
	}
	
	public interface SelectionListener {
		public void onLineSelected(int selected);
	}
}
