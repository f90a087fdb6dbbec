/*
 * Backs a ListView that browses the device's folders and picks a file or folder. loadFolder
 * rebuilds the entry list for one path from subfolders, files matching the filter regex, storage
 * volume roots, saved favorites, the current folder and a parent entry. It saves the path as the
 * last folder and sorts entries by type, then by name. Row clicks go through onItemClicked, which
 * either loads another folder or reports a path to the FolderListener and marks a file selected;
 * every click then notifies the SelectionListener. The star button adds or removes favorites
 * through FavoriteFolders.
 */
package com.b.a.filechooser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileChooserAdapter extends BaseAdapter {

    public interface SelectionListener {
        void onSelectionChanged();
    }

    public interface FolderListener {
        void onFolderChanged(String path);
    }

    // Entry types; entries are sorted by type first, then by name
    private static final int ENTRY_TYPE_FOLDER_SD = 1;
    private static final int ENTRY_TYPE_FOLDER = 2;
    private static final int ENTRY_TYPE_FOLDER_FAVORITE = 3;
    private static final int ENTRY_TYPE_FOLDER_CURRENT = 4;
    private static final int ENTRY_TYPE_FOLDER_UP = 5;
    private static final int ENTRY_TYPE_FOLDER_NORMAL = 6;
    private static final int ENTRY_TYPE_FILE = 7;

    /**
     * One list row. For subfolders and files the name is relative to currentPath; for storage
     * roots, favorites and the current folder it is an absolute path.
     */
    private class FileEntry {
        public String name;
        public int type;

        public FileEntry(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }

    private Context context;
    private ArrayList<FileEntry> entries = new ArrayList<>();
    private String currentPath;
    private Pattern filterPattern;
    private boolean atRoot;
    private boolean foldersOnly = false;
    /**
     * Index of the selected file row in entries, or -1 when none; loadFolder resets it.
     */
    private int selectedPosition;
    private ListView listView;

    private FolderListener folderListener = null;
    private SelectionListener selectionListener = null;

    public FileChooserAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        // Matches every file name until setFilter narrows it; currentPath is still null here, so
        // no reload happens.
        setFilter(".*");
        String path = getLastFolder();
        File f = new File(path);
        // Walks up from the saved folder until an existing directory is found: a missing "/a/b/c/"
        // becomes "/a/b/c", then "/a/b". When the only slash is at index 0 or none exists, as for
        // "/a" or the empty default, it switches to the external storage root.
        while (!f.exists() || !f.isDirectory()) {
            int ind = path.lastIndexOf("/");
            if (ind < 1) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                path = path.substring(0, ind);
            }
            f = new File(path);
        }

        loadFolder(path);
    }

    public void loadFolder(String path) {
        // Adds a trailing separator so names can be appended directly, giving "/sdcard/" +
        // "Music".
        if (path.charAt(path.length()-1) != '/') {
            path = path + File.separator;
        }

        // Saved before listing, so the next adapter reopens this folder even if it turns out
        // unreadable.
        saveLastFolder(path);

        currentPath = path;
        entries = new ArrayList<>();
        selectedPosition = -1;

        boolean canWrite = true;
        try {
            File dir = new File(path);
            if (dir.exists() && dir.isDirectory()) {
                // Subfolders are always listed; files only when foldersOnly is false and the whole
                // name matches the filter. A null listing from listFiles throws and is caught
                // below, which leaves only the fixed entries and a write warning.
                for (File f : dir.listFiles()) {
                    if (f.isDirectory()) {
                        entries.add(new FileEntry(f.getName(), ENTRY_TYPE_FOLDER_NORMAL));
                    } else {
                        if(!foldersOnly) {
                            Matcher m = filterPattern.matcher(f.getName());
                            if (m.matches()) {
                                entries.add(new FileEntry(f.getName(), ENTRY_TYPE_FILE));
                            }
                        }
                    }
                }
            } else {
                this.notifyDataSetChanged();
            }

            if (!dir.canWrite()) {
                canWrite = false;
            }
        } catch (Exception e) {
            canWrite = false;
        }

        // Each non-null app files directory, such as "/storage/emulated/0/Android/data/pkg/files",
        // is cut before "/Android/" to give the volume root "/storage/emulated/0".
        File[] dirs = ContextCompat.getExternalFilesDirs(context, "");
        for (int i = 0; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String tmp = dirs[i].getAbsolutePath();
                tmp = tmp.substring(0, tmp.indexOf("/Android/"));
                entries.add(new FileEntry(tmp, ENTRY_TYPE_FOLDER_SD));
            }
        }

        // Favorites are added on every load regardless of the current folder, so they stay visible
        // while browsing.
        ArrayList<String> favorites = FavoriteFolders.getFavorites(context);
        for (int i = 0; i < favorites.size(); i++) {
            entries.add(new FileEntry(favorites.get(i), ENTRY_TYPE_FOLDER_FAVORITE));
        }

        if (currentPath.equals("/")) {
            atRoot = true;
        } else {
            atRoot = false;
        }

        // At "/" there is no ".." entry; the positions chosen by add(0, ...) are replaced by the
        // order from sortEntries.
        if (!atRoot) {
            entries.add(0, new FileEntry("..", ENTRY_TYPE_FOLDER_UP));
        }
        entries.add(0, new FileEntry(currentPath, ENTRY_TYPE_FOLDER_CURRENT));

        sortEntries();
        // Scrolls back to the top of the list for the new folder.
        listView.setSelection(0);

        if (!canWrite) {
            Toast.makeText(context, context.getString(R.string.PermissionFolderCantWrite), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Changing the filter reloads the current folder so the file list matches it at once.
     */
    public void setFilter(String filter) {
        filterPattern = Pattern.compile(filter);
        if (currentPath != null) {
            loadFolder(currentPath);
        }
    }

    /**
     * Ascending type constant puts storage roots first, then favorites, the current folder, "..",
     * subfolders and files. Within a type, String.compareTo orders by name, so uppercase names
     * come before lowercase.
     */
    private void sortEntries() {
        Collections.sort(entries, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareEntries((FileEntry) o1, (FileEntry) o2);
            }

            public int compareEntries(FileEntry one, FileEntry two) {
                if (one.type == two.type) {
                    return one.name.compareTo(two.name);
                } else if (one.type == two.type) {
                    return 0;
                } else if (one.type > two.type) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        notifyDataSetChanged();
    }

    public void setFolderListener(FolderListener folderListener) {
        this.folderListener = folderListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public int getCount() {
        return entries.size();
    }

    /**
     * Rows are reached by position through view tags, not through getItem.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; the recycled view passed in is not reused.
        view = inflater.inflate(R.layout.filechooser_row, parent, false);

        FileEntry item = entries.get(position);

        TextView name = (TextView) view.findViewById(R.id.fc_filename);
        ImageButton type = (ImageButton) view.findViewById(R.id.fc_type);
        ImageButton fav = (ImageButton) view.findViewById(R.id.fc_fav);

        // Each clickable part carries its position, which the click listeners read back to find
        // the entry.
        name.setTag(position);
        fav.setTag(position);
        type.setTag(position);
        view.setTag(position);

        name.setText(item.name);
        // Starts from no background; the current folder row and the selected row set their own
        // colors below.
        view.setBackgroundDrawable(null);

        switch (item.type) {
            case ENTRY_TYPE_FOLDER_SD:
                type.setImageResource(R.drawable.ic_sd_storage_black_24dp);
                fav.setImageResource(R.drawable.ic_star_border_black_24dp);
                fav.setVisibility(View.GONE);
                break;
            case ENTRY_TYPE_FOLDER:
                type.setImageResource(R.drawable.ic_folder_black_24dp);
                fav.setVisibility(View.GONE);
                break;
            case ENTRY_TYPE_FOLDER_NORMAL:
                type.setImageResource(R.drawable.ic_folder_black_24dp);
                fav.setImageResource(R.drawable.ic_star_border_black_24dp);
                fav.setVisibility(View.VISIBLE);
                break;
            case ENTRY_TYPE_FOLDER_FAVORITE:
                type.setImageResource(R.drawable.ic_folder_black_24dp);
                fav.setImageResource(R.drawable.ic_star_black_24dp);
                fav.setVisibility(View.VISIBLE);
                break;
            case ENTRY_TYPE_FOLDER_CURRENT:
                type.setImageResource(R.drawable.ic_folder_black_24dp);
                fav.setVisibility(View.GONE);
                name.setTypeface(null, Typeface.BOLD);
                view.setBackgroundColor(context.getResources().getColor(R.color.ColorBackgroundFolder));
                break;
            case ENTRY_TYPE_FOLDER_UP:
                type.setImageResource(R.drawable.ic_folder_black_24dp);
                fav.setVisibility(View.GONE);
                break;
            case ENTRY_TYPE_FILE:
                type.setImageResource(R.drawable.ic_insert_drive_file_black_24dp);
                fav.setVisibility(View.GONE);
                break;
        }

        if (position == selectedPosition) {
            view.setBackgroundColor((context.getResources().getColor(R.color.ColorBackgroundSelected)));
        }

        // The current folder row gets no name or icon click listener, so clicking it does nothing.
        if (item.type != ENTRY_TYPE_FOLDER_CURRENT) {

            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(final View view) {
                    onItemClicked(Integer.valueOf(view.getTag().toString()));
                }
            };

            name.setOnClickListener(listener);
            type.setOnClickListener(listener);
        }

        // The star listener is set on every row, but the star is visible only on subfolders and
        // favorites.
        fav.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                toggleFavorite(Integer.valueOf(view.getTag().toString()));
            }
        });

        return view;
    }

    private void toggleFavorite(int position) {
        FileEntry entry = entries.get(position);
        // Remembers the selected entry object so its new index can be found after the list
        // changes. indexOf compares FileEntry by reference, and a null selection yields -1.
        FileEntry selected = selectedPosition < 0 ? null : entries.get(selectedPosition);

        if (entry.type == ENTRY_TYPE_FOLDER_FAVORITE) {
            // Removing a favorite deletes only that row; the list is not reloaded.
            FavoriteFolders.removeFavorite(context, entry.name);
            entries.remove(position);
            notifyDataSetChanged();
        } else {
            // Starring a subfolder adds a favorite with its full path, so "/sdcard/" + "Music"
            // gives "/sdcard/Music". The subfolder row itself stays, and the new row sorts into
            // the favorites group.
            entry = new FileEntry(currentPath + entry.name, ENTRY_TYPE_FOLDER_FAVORITE);
            FavoriteFolders.addFavorite(context, entry.name);
            entries.add(entry);
            sortEntries();
        }
        selectedPosition = entries.indexOf(selected);
    }

    private void onItemClicked(int position) {
        FileEntry item = entries.get(position);
        if (item.type == ENTRY_TYPE_FOLDER_CURRENT && foldersOnly) {
            openFolder(currentPath);
        } else if (item.type == ENTRY_TYPE_FOLDER_UP && !atRoot) {
            File dir = new File(currentPath);
            loadFolder(dir.getParent());
        } else if (item.type == ENTRY_TYPE_FOLDER_NORMAL) {
            // Subfolder names are relative and need currentPath; favorite and storage names are
            // already absolute paths.
            loadFolder(currentPath + entries.get(position).name);
        } else if (item.type == ENTRY_TYPE_FOLDER_FAVORITE) {
            loadFolder(entries.get(position).name);
        } else if (item.type == ENTRY_TYPE_FOLDER_SD) {
            loadFolder(entries.get(position).name);
        } else if (item.type == ENTRY_TYPE_FILE) {
            // A file click reports the file's full path to the FolderListener and highlights that
            // row.
            openFolder(currentPath + entries.get(position).name);
            selectedPosition = position;
            this.notifyDataSetChanged();
        }

        // Runs after every click, even when only the folder changed; loading a folder resets the
        // selection to none.
        if(selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    private void openFolder(String path) {
        if (folderListener != null) {
            folderListener.onFolderChanged(path);
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Name of the selected file relative to getCurrentPath, or null when nothing is selected.
     */
    public String getSelectedName() {
        if (selectedPosition < 0) {
            return null;
        } else {
            return entries.get(selectedPosition).name;
        }
    }

    private String getLastFolder(){
        SharedPreferences prefs = context.getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE);
        String lastFolder = prefs.getString("LASTFOLDER_HISTORY", "");
        return lastFolder;
    }

    private void saveLastFolder(String path){
        SharedPreferences settings = context.getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("LASTFOLDER_HISTORY", path);
        // commit writes synchronously, so the next adapter's constructor reads the latest folder.
        editor.commit();
    }

}
