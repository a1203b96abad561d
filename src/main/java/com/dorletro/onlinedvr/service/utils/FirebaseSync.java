package com.dorletro.onlinedvr.service.utils;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorletro.onlinedvr.service.models.Action;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Watches this user's and group's request node, runs LIVE requests at once, and runs the other new
 * requests one at a time in arrival order.
 */
public class FirebaseSync  {
    final String logTag = FirebaseSync.class.getSimpleName();
    final long timeout = TimeUnit.MINUTES.toMillis(5);
    DatabaseReference requestRef;
    ValueEventListener listener;
    ArrayList<ActionEvent> pendingUploads = new ArrayList<>();
    Context context;
    SchedulerState state = SchedulerState.IDLE;
    LiveUploadManager liveUploadManager = null;

    String groupId;
    String userId;

    public FirebaseSync(Context context, String userId, String groupId) {
        this.context = context;
        this.groupId = groupId;
        this.userId = userId;
        this.liveUploadManager = new LiveUploadManager(context);

        this.requestRef = FirebaseDatabase.getInstance().getReference("request").child(userId).child(groupId);
    }

    /**
     * The finished event is always the queue head, because startNext only runs index 0.
     */
    private void onUploadFinished(ActionEvent event, Boolean status) {
        if (status) {
            event.pushSuccess();
        } else {
            event.pushError();
        }
        pendingUploads.remove(0);
        startNext();
    }

    private void listenRequests(ObservableEmitter<ActionEvent> emitter) {
        listener = requestRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A value listener gets the full snapshot on every change, including this app's
                // own progress writes, so the same requests are emitted repeatedly.
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Action action = Helper.parseActionSnapshot(child);
                    // The child count sets the sequence, so the event's writes continue after the
                    // entries already stored.
                    ActionEvent event = new ActionEvent(context, child.getKey(), action, userId, groupId, child.getChildrenCount());
                    emitter.onNext(event);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void dispatch(ActionEvent event) {
        Action action = event.getAction();
        // only requests younger than the timeout are executed
        if (action != null && Helper.getUtcMillis() - action.date < timeout) {
            switch (action.name) {
                case LIVE:
                    this.liveUploadManager.onActionEvent(event);
                    break;
                default:
                    switch (action.status) {
                        case NEW:
                            // Deduplicates the repeated snapshot deliveries by request key.
                            if (!isQueued(event.getRequestKey())) {
                                pendingUploads.add(event);
                            }
                            // While RUNNING, the next entry starts from onUploadFinished instead,
                            // so two uploads never run together.
                            if (state == SchedulerState.IDLE) {
                                startNext();
                            }
                            break;
                    }
            }
        } else if (action != null) {
            // expired requests that never finished are marked as failed
            if (action.name != Action.ActionMode.LIVE && (action.status != Action.Status.SUCCESS && action.status != Action.Status.ERROR)) {
                event.pushError();
            }
        }
    }

    boolean isQueued(String requestKey) {
        for (ActionEvent task : pendingUploads) {
            if (task.getRequestKey().equals(requestKey)) return true;
        }
        return false;
    }

    public void startNext() {
        if (pendingUploads.size() > 0) {
            state = SchedulerState.RUNNING;
            ActionEvent nextUpload = pendingUploads.get(0);
            // Captures the media first, then uploads the resulting file list. The upload's
            // true/false status decides between the success and error entry.
            Helper.captureMedia(context, nextUpload.action)
                    .flatMap(list -> nextUpload.upload(list))
                    .subscribe(status -> onUploadFinished(nextUpload, status));

        } else {
            state = SchedulerState.IDLE;
        }
    }

    public void start() {
        Observable.<ActionEvent>create(emitter -> listenRequests(emitter))
                .subscribe(event -> dispatch(event));
    }

    public void stop() {
        if (listener != null) {
            requestRef.removeEventListener(listener);
        }
        context = null;
    }


    enum SchedulerState {
        RUNNING, IDLE
    }
}
