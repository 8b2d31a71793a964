/*
 * Uploads a locally saved page for a user to S3 under the key <id>/<type>.html, where the type and
 * the local file name come from the intent.
 */
package com.evvenex.dating.database;

import android.app.IntentService;
import android.content.Intent;

public class IntentService_Privacy extends IntentService {

    public IntentService_Privacy() {
        super("PrivacyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String my_id;
        String type;
        String filename;
        String whole_filename;

        my_id = intent.getStringExtra("my_id");
        whole_filename = intent.getStringExtra("filename");
        // The first five characters of the supplied name are dropped before it is used as the
        // local path. The extra must therefore be non-null and at least five characters long, or
        // this line throws.
        filename = whole_filename.substring(5);
        type = intent.getStringExtra("type");

        String s3_filename = my_id+"/"+type+".html";

        FileFunctions.saveS3_direct(getApplicationContext(),s3_filename, filename);
    }
}
