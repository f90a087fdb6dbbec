package video.tools.easysubtitles.helper;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The app's access to one file. Plain file access is tried first. Where a write, create or delete
 * fails, as on a removable SD card, the folder the user granted in the settings is used through
 * DocumentFile.
 */
public class SdCardErrorHandler {
	private static final String PREFERENCES = "GENERAL_PREFERENCES";
	private static final String GRANTED_FOLDER = "SD_CARD_TREE_URI";
	
	private Context context;
	private String path;
	
	public SdCardErrorHandler(Context context, String path) {
		this.context = context;
		this.path = path;
	}
	
	/**
	 * Keeps the folder tree the user granted, so later writes under it can go through it.
	 */
	public static void grantAccess(Context context, Uri treeUri) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
			.edit()
			.putString(GRANTED_FOLDER, treeUri.toString())
			.commit();
	}
	
	public String getPath() {
		return path;
	}
	
	/**
	 * Returns null when the file can't be read.
	 */
	public InputStream getInputStream() {
		try {
			return new FileInputStream(path);
		}
		catch(FileNotFoundException e) {
			Log.d("ES_SDCARDERRORHANDLER", "Cannot read " + path);
			return null;
		}
	}
	
	public boolean fileExists() {
		return new File(path).exists();
	}
	
	/**
	 * Creates the file with the given content. An existing file is left as it is and gives false.
	 */
	public boolean createFile(String content) {
		if(fileExists())
			return false;
		return write(content);
	}
	
	/**
	 * Writes the content in the default encoding, replacing the file or creating it.
	 */
	public boolean write(String content) {
		try {
			writeContent(new FileOutputStream(path), content);
			return true;
		}
		catch(IOException e) {
			Log.d("ES_SDCARDERRORHANDLER", "Plain write failed, trying the granted folder: " + path);
		}
		DocumentFile document = findGrantedDocument(true);
		if(document == null)
			return false;
		try {
			OutputStream out = context.getContentResolver().openOutputStream(document.getUri(), "wt");
			if(out == null)
				return false;
			writeContent(out, content);
			return true;
		}
		catch(IOException e) {
			Log.e("ES_SDCARDERRORHANDLER", "Write failed: " + path, e);
			return false;
		}
	}
	
	/**
	 * Returns true when the file is gone, also when it was not there.
	 */
	public boolean deleteFile() {
		File file = new File(path);
		if(!file.exists() || file.delete())
			return true;
		DocumentFile document = findGrantedDocument(false);
		return document != null && document.delete();
	}
	
	private void writeContent(OutputStream out, String content) throws IOException {
		Writer writer = new OutputStreamWriter(out, EncodingList.getDefaultEncoding());
		try {
			writer.write(content);
		}
		finally {
			writer.close();
		}
	}
	
	/**
	 * Walks from the granted folder down to the file. A tree id reads "volume:folder", for example
	 * "1234-5678:Movies" for /storage/1234-5678/Movies. Returns null when the file is not under
	 * the granted folder, or is missing and create is false.
	 */
	private DocumentFile findGrantedDocument(boolean create) {
		String granted = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
			.getString(GRANTED_FOLDER, null);
		if(granted == null || path == null)
			return null;
		Uri treeUri = Uri.parse(granted);
		String treeId = DocumentsContract.getTreeDocumentId(treeUri);
		String root = "/" + treeId.replaceFirst(":", "/");
		if(!root.endsWith("/"))
			root += "/";
		int start = path.indexOf(root);
		if(start < 0)
			return null;
		DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
		String[] names = path.substring(start + root.length()).split("/");
		for(int i = 0; i < names.length && document != null; i++) {
			if(names[i].length() == 0)
				continue;
			DocumentFile next = document.findFile(names[i]);
			if(next == null && create) {
				if(i == names.length - 1)
					next = document.createFile("application/octet-stream", names[i]);
				else
					next = document.createDirectory(names[i]);
			}
			document = next;
		}
		return document;
	}
}
