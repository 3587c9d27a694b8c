/*
 * Copies the book data from the assets into the external files folder and then hands over to
 * MainActivity. onCreate shows a progress toast and runs the recursive copy synchronously on the
 * main thread. It starts MainActivity only if every file was copied; on an IOException it shows an
 * error toast instead. Either way the activity finishes, so it never stays on the back stack.
 */
package ev.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the book data shipped in the assets to the folder MainActivity reads, then starts it
 */
public class UnpackActivity extends Activity {

	/** Folder of the book data, in the assets and in the external files folder */
	private static final String BOOKS = "books";

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, R.string.unpack_progress, Toast.LENGTH_SHORT).show();
		try {
			unpack(BOOKS);
			startActivity(new Intent(this, MainActivity.class));
		} catch (IOException e) {
			Toast.makeText(this, R.string.unpack_error, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	/**
	 * Copies an asset file, or a folder with everything in it, into the external files folder
	 * @param path asset path
	 */
	private void unpack(String path) throws IOException {
		String[] names = getAssets().list(path);
		// An asset path that lists no children is treated as a file and copied to the same
		// relative path under the external files folder, e.g. books/x goes to <external>/books/x.
		if (names.length == 0) {
			File file = new File(getExternalFilesDir(null), path);
			// Parent folders are created first, because FileOutputStream does not create them.
			file.getParentFile().mkdirs();
			InputStream in = getAssets().open(path);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		}
		// For a file, names is empty and the loop does nothing. For a folder, each entry is
		// visited in turn, so books/a/b is reached from books by way of books/a.
		for (String name : names) {
			unpack(path + "/" + name);
		}
	}
}
