package com.dorletro.onlinedvr.service.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dorletro.onlinedvr.service.models.Action;
import com.dorletro.onlinedvr.service.models.Data;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Turns one Firebase request into a batch upload to object storage, and writes its progress and
 * result back under that request.
 */
public class ActionEvent {
    final static String TAG = ActionEvent.class.getSimpleName();
    DatabaseReference requestRef;
    DatabaseReference dataRef;
    Action action= new Action();
    long sequence = 0;
    Context context;
    String userId;
    String groupId;

    ArrayList<String> uploadedLinks = new ArrayList<>();
    private int lastProgress = 0;

    /**
     * Writes to requestRef use keys counted up from traceSequence, so new entries land after the
     * request's existing children. The object path uses the signed-in user's uid, while both refs
     * use the userId argument.
     */
    public ActionEvent(Context context, String key, Action action, String userId, String groupId, long traceSequence){
        this.requestRef = FirebaseDatabase.getInstance().getReference("request").child(userId).child(groupId).child(key);
        this.dataRef = FirebaseDatabase.getInstance().getReference("data").child(userId).child(groupId);
        this.action = action;
        this.context = context;
        this.userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        this.groupId = groupId;
        this.sequence = traceSequence;

    }

    /**
     * An empty link counts as already present, so a record without a link is never pushed to
     * dataRef or counted towards completion.
     */
    private boolean containsLink(String link, ArrayList<String> links) {
        Boolean contains = false;
        for (String l : links) {
            if (link.equals(l)) {
                contains = true;
                break;
            }
        }

        if (link.isEmpty()) {
            contains = true;
        }

        return contains;
    }

    /**
     * bytesSent is per file, but totalSize is the size of the whole batch. With two 100-byte
     * files, 50 bytes of one file gives 25%. A share below 1% truncates to 0 and also passes the
     * check.
     */
    private void reportProgress(Long totalSize, ObservableEmitter<UploadRecord> progressEmitter, File f, PutObjectRequest uploadRequest, long bytesSent, long totalBytes) {
        Double pctg = ((double)bytesSent * 100) / totalSize;
        // only every full quarter of the whole batch is reported
        if (pctg > 0 && pctg < 100 && pctg.intValue() % 25 == 0) {
            progressEmitter.onNext(buildRecord(f.getPath(), "", pctg.intValue()));
        }
    }


    /**
     * Emits true only after every path has produced a distinct link, and false on an empty list or
     * on the first ERROR record. The files are deleted in both of those cases.
     */
    private void uploader(ArrayList<String> paths, ObservableEmitter<Boolean> emitter) {
        // Reset per batch so progress from the previous request does not suppress this one.
        lastProgress = 0;
        if (paths.size() == 0) {
            emitter.onNext(false);
            emitter.onComplete();
            return;
        }

        String typePath = action.name == Action.ActionMode.CAPTURE ? "images" : "videos";
        Long totalFileSize = Helper.totalFileSize(paths);
        String timePath = Helper.getStartOfDayMillis();

        // Records from all per-file uploads arrive on one stream, with their progress events
        // interleaved.
        Observable.just(paths).flatMapIterable(list -> list)
        .flatMap(filePath -> createUploadObservable(filePath, typePath, timePath, totalFileSize))
        .observeOn(Schedulers.io())
        .subscribe(uploadRecord -> {
            switch (uploadRecord.action.status) {
                case SUCCESS:
                    if (!containsLink(uploadRecord.data.link, uploadedLinks)) {
                        // push() gives each file its own generated key under data/<type>/<day>.
                        dataRef.child(typePath).child(timePath).push().updateChildren(Helper.toMap(uploadRecord.data));
                        uploadedLinks.add(uploadRecord.data.link);
                    }

                    // the batch is done once every file has a link
                    if (uploadedLinks.size() == paths.size()) {
                        Helper.deleteFiles(paths);
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                    break;

                case PROGESS:
                    // Progress only moves forward, so repeated or lower quarters from other files
                    // are not written again.
                    if (lastProgress < uploadRecord.action.data.progress) {
                        lastProgress = uploadRecord.action.data.progress;
                        pushProgress(uploadRecord);
                    }
                    break;

                case ERROR:
                    Helper.deleteFiles(paths);
                    emitter.onNext(false);
                    emitter.onComplete();
                    break;
            }
        });
    }

    /**
     * Uploads one file and emits progress, then one SUCCESS or ERROR record. It completes only
     * through onSuccess.
     */
    private void uploader(String filePath, String typePath, String timePath, Long totalFileSize, ObservableEmitter<UploadRecord> emitter) {
        final String accessKey = DeviceState.getInstance().getCloudConfig().Aliyun.KeyId;
        final String secretKey = DeviceState.getInstance().getCloudConfig().Aliyun.SecretKey;
        final File file = new File(filePath);
        // For example: data/<uid>/<groupId>/videos/<timePath>/clip.mp4.
        final String objectName = MessageFormat.format(
                "data/{0}/{1}/{2}/{3}/{4}",
                userId, groupId, typePath, timePath, file.getName()
        );

        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKey, secretKey);

        final String bucket = DeviceState.getInstance().getCloudConfig().Aliyun.BucketName;
        final String endpoint = DeviceState.getInstance().getCloudConfig().Aliyun.ServerUrl;
        final OSS oss = new OSSClient(context, endpoint, credentialProvider);

        PutObjectRequest request = new PutObjectRequest(bucket, objectName, filePath);
        request.setProgressCallback((putRequest, currentSize, totalSize) ->
                reportProgress(totalFileSize, emitter, file, putRequest, currentSize, totalSize));

        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Request exception
                if (clientException != null) {
                    // Client exception
                    clientException.printStackTrace();
                }
                // -1 maps to an ERROR record in buildRecord.
                emitter.onNext(buildRecord(file.getPath(), "", -1));
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                try {
                    String link = oss.presignConstrainedObjectURL(bucket, objectName, Integer.MAX_VALUE);
                    emitter.onNext(buildRecord(file.getPath(), link, 100));
                } catch (ClientException exception) {
                    // no link could be signed, so no record is emitted
                }
                // Completes even when signing failed, so this file then ends without a link.
                emitter.onComplete();
            }
        });
    }


    private void pushProgress(UploadRecord uploadRecord) {
        requestRef.child(String.valueOf(sequence++)).updateChildren(Helper.toMap(uploadRecord.action));
    }

    public Action getAction() {
        return action;
    }

    /**
     * Progress 0–99 gives PROGESS, exactly 100 gives SUCCESS, and any other value, such as -1,
     * gives ERROR. Size and modification time are read from disk at call time.
     */
    UploadRecord buildRecord(String filePath, String link, int progress) {
        File file = new File(filePath);
        UploadRecord result = new UploadRecord();
        if (progress >= 0 && progress < 100) {
            result.action = new Action(action.name, Action.Status.PROGESS, action.data.camera);
            result.action.data.progress = progress;
        } else {
            if (progress == 100) {
                result.action = new Action(action.name, Action.Status.SUCCESS, action.data.camera);
            } else {
                result.action = new Action(action.name, Action.Status.ERROR, action.data.camera);
            }
        }

        // Only RECORD actions carry Action.Record data with a duration. Any other mode records 0.
        int duration = action.name == Action.ActionMode.RECORD ? ((Action.Record)action.data).duration : 0;
        result.data = new Data(
                file.getName(),
                duration,
                file.length(),
                file.lastModified(),
                link,
                (action.name == Action.ActionMode.CAPTURE) ? Data.Type.IMAGE: Data.Type.VIDEO
        );

        return result;
    }

    public String getRequestKey() {
        return this.requestRef.getKey();
    }

    class UploadRecord {
        Action action;
        Data data;
    }

    /**
     * Appends a terminal ERROR entry under the next sequence key.
     */
    public void pushError() {
        requestRef.child(String.valueOf(sequence++))
                .updateChildren(Helper.toMap(new Action(action.name, Action.Status.ERROR, action.data.camera)));
    }

    /**
     * Only RECORD and CAPTURE are written. Any other mode leaves renderedAction null, and nothing
     * is pushed.
     */
    public void pushSuccess() {
        Action renderedAction = null;
        switch (this.action.name) {
            case RECORD:
                renderedAction = new Action(
                        action.name,
                        Action.Status.SUCCESS,
                        this.action.data.camera,
                        ((Action.Record)action.data).duration,
                        this.uploadedLinks
                );
                break;
            case CAPTURE:
                renderedAction = new Action(
                        action.name,
                        Action.Status.SUCCESS,
                        this.action.data.camera,
                        this.uploadedLinks
                );
                break;
        }

        if (renderedAction != null) {
            renderedAction.data.progress = 100;
            requestRef.child(String.valueOf(sequence++)).updateChildren(Helper.toMap(renderedAction));
        }
    }

    @SuppressLint("CheckResult")
    public Observable<Boolean> upload(ArrayList<String> filePaths) {
        return Observable.create(emitter -> uploader(filePaths, emitter));
    }

    Observable<UploadRecord> createUploadObservable(String filePath, String typePath, String timePath, Long totalFileSize) {
        return Observable.create(emitter -> uploader(filePath, typePath, timePath, totalFileSize, emitter));
    }
}
