/*
 * Checks that the FileProvider under the com.solroro.sg.provider authority maps a file in the
 * app's files dir to a content URI under the files path, and that the URI opens back to the same
 * bytes.
 */
package solroro.sg;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {

    @Test
    public void fileInFilesDirGetsAReadableContentUri() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "score.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("42".getBytes());
        }
        Uri uri = FileProvider.getUriForFile(context, "com.solroro.sg.provider", file);
        // The files segment is the name the provider's path configuration gives the files
        // directory.
        assertEquals("content://com.solroro.sg.provider/files/score.txt", uri.toString());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals("42", new String(in.readAllBytes()));
        }
    }
}
