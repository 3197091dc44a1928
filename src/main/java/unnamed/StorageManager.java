/*
 * Creates the repository directory when constructed. init picks external storage when it is
 * mounted and readable, creating REPOSITORY_DIR_NAME under its root and keeping it in
 * sdRepository; otherwise it creates the same name under the app files directory. The constructor
 * stores the name, path and folder arrays and the context before init runs.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class StorageManager {

    String logTag = "tag_storage";
    File repository;
    File sdRepository;
    Context context;
    private String[] folderNames;
    private String[] folderPaths;
    private File folders[];

    public StorageManager(String[] folderNames, String[] folderPaths, File[] folders, Context context) {
        this.folderNames = folderNames;
        this.folderPaths = folderPaths;
        this.folders = folders;
        this.context = context;
        init();
    }

    public void init() {
        // isSdMounted already requires MEDIA_MOUNTED, so read-only external storage goes to the
        // internal branch.
        if (isSdMounted() && isSdReadable()) {
            createSdRepository();
        } else {
            createInternalRepository();
        }
    }

    public void createInternalRepository() {
        Log.d(logTag, "No SD Found, Storing Internally");
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getFilesDir();
        new File(directory, AppConstants.REPOSITORY_DIR_NAME).mkdirs();
    }

    public void createSdRepository() {
        Log.d(logTag, "Storing in SD card");
        sdRepository = new File(Environment.getExternalStorageDirectory() + File.separator + AppConstants.REPOSITORY_DIR_NAME);
        // mkdirs also creates missing parent directories and does nothing if the directory already
        // exists.
        sdRepository.mkdirs();
    }

    /* Checks if external storage is available for read and write */
    public boolean isSdMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /* Checks if external storage is available to at least read */
    public boolean isSdReadable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }


}
