/*
 * A background job that loads two pictures for each challenge answer: the answering user's profile
 * picture and a thumbnail of the answer's challenge photo. Each picture is taken from the app's
 * file directory if present, and otherwise downloaded from S3. Each path found is set on the
 * answer, and a ChallengeImageLoadedEvent carrying the answer and its list index is posted. An
 * answer can therefore produce up to two events. Once every answer has been handled, and if the
 * job was not cancelled, a ChallengesAnswerImagesLoadCompleteEvent is posted with the whole list.
 */
package com.evvenex.dating.AsyncJobs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.evvenex.dating.Events.ChallengeImageLoadedEvent;
import com.evvenex.dating.Events.ChallengesAnswerImagesLoadCompleteEvent;
import com.evvenex.dating.Models.ChallengeAnswer;
import com.evvenex.dating.database.FileFunctions;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadChallengeAnswerImageJob extends Job {
    public static final int PRIORITY = 1;
    /**
     * A new list holding the caller's ChallengeAnswer objects, so the paths set here also change
     * those same objects.
     */
    List<ChallengeAnswer> answers = new ArrayList<>();

    public LoadChallengeAnswerImageJob(Activity activity, List<ChallengeAnswer> answers) {
        super(new Params(PRIORITY).requireNetwork().addTags(activity.getLocalClassName()));
        this.answers.addAll(answers);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String mainFileDir = Helpers.fileDir(getApplicationContext());
        for (int i = 0; i < answers.size(); i++) {
            if (!isCancelled()) {
                // For user "7" the profile picture is stored at "<fileDir>/7/mypicture.jpg" and
                // downloaded from the key "7/mypicture.jpg".
                String pictureName = mainFileDir + "/" + answers.get(i).getUserID() + "/mypicture.jpg";
                String awsPictureName = answers.get(i).getUserID() + "/mypicture.jpg";
                File folder = new File(mainFileDir);
                File imgFile = new File(pictureName);
                // Set only when the stored file decodes; a file that exists but is not a valid
                // image is downloaded again.
                boolean existingPicLoaded = false;
                //load existing picture
                if (imgFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(pictureName);
                    if (bitmap != null) {
                        answers.get(i).setImagePath(pictureName);
                        existingPicLoaded = true;
                        // The index i is sent with the answer so that a listener can update the
                        // row at that position.
                        MyBus.getInstance().post(new ChallengeImageLoadedEvent(answers.get(i), i));
                    }
                }
                //If no existing picture then download it
                if (!existingPicLoaded) {
                    if (!folder.exists()) {
                        folder.mkdirs();  //make folder plus parent folders
                    }
                    if (folder.exists()) {
                        if (FileFunctions.loadS3_direct(getApplicationContext(), awsPictureName, pictureName)) {
                            answers.get(i).setImagePath(pictureName);
                            MyBus.getInstance().post(new ChallengeImageLoadedEvent(answers.get(i), i));
                        } else {
                            if (imgFile.exists())
                                imgFile.delete();
                        }

                    }
                }
                // For user "7" and answer "a1" the thumbnail is stored at "<fileDir>/7/a1.jpg" and
                // first requested from "7/a1/chthumb.jpg".
                String answerThumbnailFileDir = mainFileDir + "/" + answers.get(i).getUserID();
                String answerThumbnailFileName = answerThumbnailFileDir + "/" + answers.get(i).get_id() + ".jpg";
                String awsThumbnailName = answers.get(i).getUserID() + "/" + answers.get(i).get_id() + "/chthumb.jpg";
                // Points at the base directory again, the same one used for the profile picture.
                folder = new File(mainFileDir);
                boolean existingThumbnailLoaded = false;
                //load existing picture
                imgFile = new File(answerThumbnailFileName);
                // Unlike the profile picture, an existing thumbnail is used without checking that
                // it decodes.
                if (imgFile.exists()) {
                    answers.get(i).setChallengePhotoPath(answerThumbnailFileName);
                    MyBus.getInstance().post(new ChallengeImageLoadedEvent(answers.get(i), i));
                    existingThumbnailLoaded = true;
                }
                if (!existingThumbnailLoaded) {
                    if (!folder.exists()) {
                        folder.mkdirs();  //make folder plus parent folders
                    }
                    if (folder.exists()) {
                        if (FileFunctions.loadS3_direct(getApplicationContext(), awsThumbnailName, answerThumbnailFileName)) {
                            answers.get(i).setChallengePhotoPath(answerThumbnailFileName);
                            MyBus.getInstance().post(new ChallengeImageLoadedEvent(answers.get(i), i));
                        } else {
                            if (imgFile.exists())
                                imgFile.delete();
                            //no thumbnail available, fall back to the full challenge picture

                            String awsImageName = answers.get(i).getUserID() + "/" + answers.get(i).get_id() + "/chpicture.jpg";
                            // The full picture is saved under the same local name as the
                            // thumbnail, so callers read one path whichever of the two was
                            // downloaded.
                            if (FileFunctions.loadS3_direct(getApplicationContext(), awsImageName, answerThumbnailFileName)) {
                                answers.get(i).setChallengePhotoPath(answerThumbnailFileName);
                                MyBus.getInstance().post(new ChallengeImageLoadedEvent(answers.get(i), i)); // on list
                            } else {
                                if (imgFile.exists())
                                    imgFile.delete();
                            }

                        }

                    }
                }
            }
        }

        // Not posted after a cancel, so a listener never gets a completion event for a job that
        // stopped early.
        if (!isCancelled()) {
            MyBus.getInstance().post(new ChallengesAnswerImagesLoadCompleteEvent(answers));
        }

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any exception from onRun leads to a retry with exponential backoff that starts at 1000
        // ms. A rerun goes over every answer again, and already stored files are reused.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);

    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }


}
