/*
 * Deletes a chosen set of a user's challenge images from local storage and tells the server about
 * each deletion. The caller passes a user id, a directory, parallel arrays of challenge ids and
 * delete flags, and a count. The cached chvideo.mp4 in that directory is removed first. Then, for
 * every index below count whose flag is set, the two image files are removed only if their
 * canonical paths fall inside the user's folder, and a ch_delete request is sent whether or not a
 * file existed.
 */
package com.evvenex.dating.database;

import android.app.IntentService;
import android.content.Intent;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IntentService_DelChal extends IntentService {

    public IntentService_DelChal() {
        super("IntentService_DelChal");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int i;
        String my_id;
        String[] chid;
        String dir;
        boolean[] del;
        int count;

        my_id = intent.getStringExtra("id");
        chid = intent.getStringArrayExtra("chid");
        dir = intent.getStringExtra("dir");
        del = intent.getBooleanArrayExtra("del");
        count = intent.getIntExtra("count",0);

        File filerm = new File(dir + "/" + "chvideo.mp4");

        if (filerm.exists()) {
            filerm.delete();
        }

        File baseDir = new File(dir + "/");
        File userDir = new File(dir + "/" + my_id + "/");

        // count must not exceed the length of del or chid, since both arrays are indexed directly
        // by i.
        for (i=0; i<count; i++) {
            if (del[i]) {

                // delete file
                filerm = new File(dir + "/" + my_id + "/" + chid[i] + ".jpg");
                // All three conditions must hold, so an id such as ../x that resolves outside the
                // user folder leaves that file untouched.
                if (isInside(baseDir, filerm) && isInside(userDir, filerm) && filerm.exists()) {
                    filerm.delete();
                }
                filerm = new File(dir + "/" + my_id + "/" + chid[i] + "p.jpg");
                if (isInside(baseDir, filerm) && isInside(userDir, filerm) && filerm.exists()) {
                    filerm.delete();
                }

                List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                params.add(new Pair<String, String>("chid", chid[i]));
                params.add(new Pair<String, String>("id", my_id));
                ServerRequest.getJSONFromUrl(getApplicationContext(),"ch_delete",params);
                params.clear();
            }
        }
    }

    /**
     * Resolves both paths canonically, which collapses dot segments, then requires the file path
     * to start with the base plus a separator. Base /a/b matches /a/b/c but not /a/bc. Any
     * IOException counts as outside.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
