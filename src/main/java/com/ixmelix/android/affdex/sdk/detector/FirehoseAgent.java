/*
 * Buffers session and frame analytics as newline-terminated JSON records in a
 * KinesisFirehoseRecorder kept in the app's cache directory, with credentials from a Cognito
 * identity pool, and uploads them on a background task. startSession must come first: it draws a
 * new session id and prepares a start event, but that event is saved only when frameProcessed sees
 * the session's first frame. A session with no frames therefore records nothing, not even a stop
 * event. Start and stop events are metadata and are saved whether or not the agent is enabled,
 * while frame events are saved only after enable(). Saved records stay buffered until
 * submitRecords runs.
 */
package com.ixmelix.android.affdex.sdk.detector;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used internally by the {@link Detector} implementations.
 * Records session and frame events and submits them to a Kinesis Firehose stream.
 */
@Singleton
class FirehoseAgent {
    private static final String AWS_MA_POOL_ID = "us-east-1:YOUR-IDENTITY-POOL-ID";
    public static final Regions AWS_REGION = Regions.US_EAST_1;
    private static final String AWS_FH_STREAM = "sdkDataEventsProd";
    private static final String LOG_TAG = "affdex";


    private StartEvent startEvent;
    private UUID sessionId;
    /**
     * False until enable() is called, so by default only metadata events reach the recorder.
     */
    private boolean enabled;
    /**
     * Set by startSession and cleared by the first frameProcessed call; it defers the start event
     * and suppresses the stop event for sessions that processed no frames.
     */
    private boolean isEmptySession;
    private final Context cntx;
    private final KinesisFirehoseRecorder firehoseRecorder;

    @Inject
    FirehoseAgent(Context context) {
        // Fails early because both the cache directory and the credentials provider below need the
        // context.
        if (context == null) {
            throw new NullPointerException("null cntx argument provided");
        }

        final File cacheDir = context.getCacheDir();
        final CognitoCachingCredentialsProvider cp = new CognitoCachingCredentialsProvider(context, AWS_MA_POOL_ID, AWS_REGION);
        this.cntx = context;
        this.firehoseRecorder = new KinesisFirehoseRecorder(cacheDir, AWS_REGION, cp);
    }

    /**
     * Each call replaces the session id and any start event not yet saved. The classifier lists
     * reflect the wrapper's configuration at this call, not at the first frame.
     */
    void startSession(final AffdexFaceJNIWrapper wrapper, String detectorName) {
        sessionId = UUID.randomUUID();

        startEvent = new StartEvent(getSessionId()
                , getClassifiersId(new Classifiers.Classifier[]{
                Classifiers.Appearance.GENDER,
                Classifiers.Appearance.GLASSES,
                Classifiers.Appearance.AGE,
                Classifiers.Appearance.ETHNICITY
        }, wrapper),

                getClassifiersId(Classifiers.Emotions.values(), wrapper),
                getClassifiersId(Classifiers.Expressions.values(), wrapper),
                getClassifiersId(Classifiers.Measurements.values(), wrapper), detectorName, cntx);

        isEmptySession = true;
    }

    /**
     * Keeps only the classifiers the wrapper reports as enabled and asks each one for its model
     * name, which depends on wrapper.isStatic(); if none are enabled, the result is an empty
     * array.
     */
    private String[] getClassifiersId(Classifiers.Classifier[] values, AffdexFaceJNIWrapper NMSFWrap) {
        List<String> result = new ArrayList<>();
        for (Classifiers.Classifier classifier : values) {
            if (NMSFWrap.getDetectClassifier(classifier)) {
                result.add(classifier.getModelName(NMSFWrap.isStatic()));
            }
        }
        return result.toArray(new String[result.size()]);
    }

    void stopSession(int facesDetectedInSession) {
        // No frame arrived since startSession, so the start event was never saved and a stop event
        // would have no matching start.
        if (isEmptySession) {
            return;
        }
        Log.i(LOG_TAG, "stopping: " + sessionId);
        this.saveEvent(new StopEvent(getSessionId(), facesDetectedInSession));
    }

    void frameProcessed(long timestamp, AffdexFaceJNIWrapper wrapper, Face face) {
        // The first frame of a session saves the deferred start event before the frame's own
        // event, so the stream sees start ahead of any frame.
        if (isEmptySession) {
            Log.i(LOG_TAG, "starting: " + sessionId);
            this.saveEvent(startEvent);
            isEmptySession = false;
            startEvent = null;
        }

        this.saveEvent(new FrameEvent(getSessionId(), wrapper, timestamp, face));
    }

    UUID getSessionId() {
        return this.sessionId;
    }

    protected void saveEvent(Event event) {
        // Metadata events bypass the enabled flag; frame events are dropped while the agent is
        // disabled.
        if (isEnabled() || event.isMetadata()) {
            firehoseRecorder.saveRecord(event.toString(),AWS_FH_STREAM);
        }
    }

    void submitRecords(){
        // Runs the upload off the calling thread. A failed submit is retried once, and a second
        // failure is only logged. The outer catch swallows anything else, so callers are never
        // told whether the upload succeeded.
        new AsyncTask<Void,Void,Void>(){
            protected Void doInBackground(Void... params) {
                try {
                    try {
                        firehoseRecorder.submitAllRecords();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "first exception", e);
                        try {
                            firehoseRecorder.submitAllRecords();
                        } catch (Exception e2) {
                            Log.e(LOG_TAG, "second exception", e2);
                        }
                    }
                } catch (Throwable ignore) {
                    //consume exception
                }
                return null;
            }
        }.execute();

    }

    void disable() {
        enabled = false;
    }

    void enable() {
        enabled = true;
    }

    boolean isEnabled() {
        return enabled;
    }


    /**
     * Each event is itself the JSONObject that gets serialized; subclasses add their fields in
     * their constructors after the common time, event and sessionId keys.
     */
    static abstract class Event extends JSONObject {
        abstract boolean isMetadata();


        JSONObject putStringArray(String name, String[] array) throws JSONException {
            JSONArray v = new JSONArray();
            for (int i = 0; i < array.length; ++i) {
                v.put(array[i]);
            }

            return this.put(name, v);
        }

        /**
         * classifiers[i] is paired by position with values[i], and classifiers must be at least as
         * long as values. If no classifier is enabled, no key is added and null is returned; the
         * callers shown ignore the return value.
         */
        JSONObject putClassifierStrings(String classifierType, Classifiers.Classifier[] classifiers, AffdexFaceJNIWrapper wrapper, String[] values) throws JSONException {
            JSONArray v = new JSONArray();
            for (int i = 0; i < values.length; ++i) {
                if (wrapper.getDetectClassifier(classifiers[i])) {
                    v.put(values[i]);
                }
            }

            if (v.length() != 0) {
                return this.put(classifierType, v);
            }
            return null;
        }

        JSONObject putClassifierScores(String classifierType, Classifiers.Classifier[] classifiers, AffdexFaceJNIWrapper wrapper, float[] scores) throws JSONException {
            JSONArray v = new JSONArray();
            for (int i = 0; i < scores.length; ++i) {
                if (wrapper.getDetectClassifier(classifiers[i])) {
                    v.put(scores[i]);
                }
            }

            if (v.length() != 0) {
                return this.put(classifierType, v);
            }
            return null;
        }

        Event(final String event, final UUID uuid) {
            super();
            try {
                // Milliseconds since the epoch become fractional seconds; for example, 1500 ms
                // gives 1.5.
                this.put("time", ((double) new Date().getTime()) / 1000d);// number of seconds
                this.put("event", event);
                this.put("sessionId", uuid.toString());
            } catch (JSONException ignore) {
                Log.e(LOG_TAG, ignore.getMessage(), ignore);
            }
        }

        @Override
        public String toString() {
            // The trailing newline separates records, because each saved record is this string.
            return super.toString() + "\n";
        }
    }

    static abstract class MetadataEvent extends Event {
        MetadataEvent(final String event, final UUID uuid) {
            super(event, uuid);
        }

        @Override
        boolean isMetadata() {
            return true;
        }
    }

    static class StartEvent extends MetadataEvent {
        StartEvent(final UUID uuid,
                   String[] app,
                   String[] emotions,
                   String[] expressions,
                   String[] measurements,
                   String detector,
                   Context context) {
            super("start", uuid);
            try {
                this.putStringArray("appearance", app);
                this.putStringArray("emotions", emotions);
                this.putStringArray("expressions", expressions);
                this.putStringArray("orientation", measurements);

                this.put("make", Build.MANUFACTURER);
                this.put("model", Build.MODEL);
                this.put("detector", detector);
                this.put("sdkVersion", "3.1");

                // appName resolves the application's label resource, and appVersion its
                // versionCode. getPackageInfo can throw a checked exception, which is why the
                // catch takes Exception; any failure stops the remaining puts but keeps the keys
                // already added.
                this.put("appName", context.getString(context.getApplicationInfo().labelRes));
                this.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);

            } catch (Exception ignore) {
                Log.e(LOG_TAG, ignore.getMessage(), ignore);
            }
        }
    }

    static class StopEvent extends MetadataEvent {
        StopEvent(final UUID uuid, int facesDetectedInSession) {
            super("stop", uuid);
            try {
                this.put("count", facesDetectedInSession);
            } catch (JSONException ignore) {
                Log.e(LOG_TAG, ignore.getMessage(), ignore);
            }
        }
    }

    static class FrameEvent extends Event {
        @Override
        boolean isMetadata() {
            return false;
        }

        FrameEvent(
                final UUID uuid,
                final AffdexFaceJNIWrapper wrapper,
                final long time,
                final Face face) {
            super("frame", uuid);
            try {
                // Replaces the wall-clock time set by the base constructor with the frame's own
                // timestamp divided by 1000; for example, 2500 becomes 2.5.
                this.put("time", ((double) time) / 1000d);
            } catch (JSONException ignore) {
                Log.e(LOG_TAG, ignore.getMessage(), ignore);
            }
            // With no face, the event carries only time, event and sessionId.
            if (face != null) {
                try {
                    this.put("fi", face.getId());
                    // These four strings are paired by position with
                    // Classifiers.Appearance.values(), so their order has to follow that enum's
                    // declaration order.
                    this.putClassifierStrings("app", Classifiers.Appearance.values(), wrapper,
                            new String[]{
                                    face.appearance.getGender().name(),
                                    face.appearance.getGlasses().name(),
                                    face.appearance.getAge().name(),
                                    face.appearance.getEthnicity().name()
                            });

                    // Each score array is sized from the same enum passed beside it, so indexes
                    // line up one to one with the classifiers.
                    this.putClassifierScores("emo", Classifiers.Emotions.values(), wrapper, face.emotions.scores);
                    this.putClassifierScores("exp", Classifiers.Expressions.values(), wrapper, face.expressions.scores);
                    this.putClassifierScores("ori", Classifiers.Measurements.values(), wrapper, face.measurements.scores);
                } catch (JSONException ignore) {
                    Log.e(LOG_TAG, ignore.getMessage(), ignore);
                }
            }
        }
    }
}
