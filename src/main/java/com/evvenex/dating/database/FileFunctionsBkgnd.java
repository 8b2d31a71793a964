/*
 * Downloads an S3 object to a phone file through an AsyncTask while the caller waits. loadS3 packs
 * the key and the local path into the task's parameters, starts GetS3 and blocks on get(). GetS3
 * builds its client through FileFunctions.get_s3_client, so it shares the cached credentials.
 */
package com.evvenex.dating.database;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.evvenex.dating.AppVar;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class FileFunctionsBkgnd {
    public boolean loadS3(Context context, String filename_s3, String filename_phone) {
        // copy file in filename_s3 (on aws server) to filename_phone in phone
        boolean result;
        // An AsyncTask instance runs only once, so each call builds a new GetS3.
        GetS3 gets3 = new GetS3(context);
        String[] params = new String[2];
        // add key location and filename_phone as parameter
        params[0] = filename_s3;
        // Index 0 is the S3 key and index 1 the local path, the order doInBackground reads them
        // in.
        params[1] = filename_phone;
        try {
            result = gets3.execute(params).get();
        } catch (InterruptedException | ExecutionException exception) {
            // An interrupted or failed wait counts as a failed download.
            result = false;
        }
        return result;
    }
    private class GetS3 extends AsyncTask<String, Void, Boolean> {

        private Context context;

        private GetS3(Context context) {
            this.context = context;
        }
        @Override
        protected Boolean doInBackground(String... params) {

            AmazonS3Client s3 = FileFunctions.get_s3_client(context);
            if (s3 == null)
                return false;
            GetObjectRequest gor = new GetObjectRequest(AppVar.get_s3_bucket(), params[0]);
            File output = new  File(params[1]);
            try {
                s3.getObject(gor, output);
            } catch (AmazonClientException ignored) {
                return false;
            }
            return true;
        }
    }
}
