package com.ixmelix.android.affdex.sdk.detector;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.ixmelix.android.affdex.sdk.AffdexException;
import com.ixmelix.android.affdex.sdk.Frame;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * Base class holding the processing state and logic common to the detectors.
 */
abstract class BaseProcessor {

    private static final String LOG_TAG = "affdex";
    AssetsHelper assetsHelper;
    static final String CLASSIFIERS_DIR = "Classifiers";

    /**
     * Wrapper of the native face detector instance.
     * Initialized on construction
     */
    private AffdexFaceJNIWrapper affdexFaceObj;

    /**
     * Sets the FaceDetectorMode that this detector instance should use
     * @param faceDetectMode
     */
    void setFaceDetectionMode(Detector.FaceDetectorMode faceDetectMode) {
        this.faceDetectionMode = faceDetectMode;
    }

    /**
     * The face detection mode of the processor.
     */
    private Detector.FaceDetectorMode faceDetectionMode;

    /**
     * Maximum number of faces that the detector will attempt to track.
     */
    private int maxNumFaces;

    /**
     * Sets the maximum number of faces for which to track facial expressions
     * @param maxFaces
     */
    void setMaxNumFaces(int maxFaces) {  this.maxNumFaces = maxFaces;  }

    /**
     * Listener object implemented by library client, which will receive notifications about
     * faces entering or leaving the field of view.
     * @see Detector.FaceListener
     */
    private Detector.FaceListener faceListener;

    /**
     * The image listener for receiving callbacks with processed image frame metrics.
     * Initially null.
     */
    private Detector.ImageListener imageListener;

    /**
     * The number of processed video or image frames.
     */
    private int processedFramesCount;

    /**
     * Processor state variable that tracks whether the preceding processed frame had a
     * recognizable human face.
     */
    private boolean lastFrameDetectedFace;

    /**
     *  Buffer format type for images. RGBA is default.
     */
    private Frame.COLOR_FORMAT colorType = Frame.COLOR_FORMAT.RGBA;

    /**
     * Flag passed to the native layer indicating that the resulting feature point
     * coordinates need to be rotated.
     */
    private boolean rotatePoints;

    /**
     * Helper object that records the output of the detectors for analytics.
     */
    @Inject
    FirehoseAgent firehoseAgent;

    /**
     * CTOR
     */
    BaseProcessor(AssetsHelper assetsHelper, AffdexFaceJNIWrapper affdexFaceObj) {
        // Both dependencies are checked here so that a missing one fails at construction rather
        // than at the first init or frame.
        if (assetsHelper == null) {
            throw new NullPointerException("assetsHelper must be non-null");
        }
        if (affdexFaceObj == null) {
            throw new NullPointerException("jniWrapper must be non-null");
        }
        this.affdexFaceObj = affdexFaceObj;
        this.assetsHelper = assetsHelper;
    }

    abstract float getPercentFaceDetected();

    abstract String getSimpleName();

    /**
     * Public start method.
     */
    void start() {
        // Counters are zeroed before the session opens. firehoseAgent is field-injected, so
        // injection must already have happened when start is called.
        processedFramesCount = 0;
        lastFrameDetectedFace = false;

        firehoseAgent.startSession(affdexFaceObj, getSimpleName());
    }



    /**
     * Public reset method.
     */
    void reset() {
        // The old session is closed with the number of frames it saw, so this must run before the
        // count is zeroed below. The new session then starts from zero alongside a reset native
        // detector.
        firehoseAgent.stopSession(getProcessedFramesCount());
        firehoseAgent.startSession(affdexFaceObj, getSimpleName());
        affdexFaceObj.reset();
        processedFramesCount = 0;
        lastFrameDetectedFace = false;
    }

    /**
     * Returns the face object wrapper.
     * @return wrapper of the underlying native face detector
     */
    AffdexFaceJNIWrapper getAffdexFaceObj() {
        return affdexFaceObj;
    }

    /**
     * Return the current {@link com.ixmelix.android.affdex.sdk.detector.Detector.FaceListener}
     * used by this FrameDetector
     */
    Detector.FaceListener getFaceListener() {
        return faceListener;
    }

    /**
     * Sets the {@link com.ixmelix.android.affdex.sdk.detector.Detector.FaceListener} to be
     * notified of face detection changes
     */
    void setFaceListener(Detector.FaceListener faceListener) {

        this.faceListener = faceListener;
    }

    /**
     * Return the current {@link com.ixmelix.android.affdex.sdk.detector.Detector.ImageListener}
     */
    Detector.ImageListener getImageListener() {
        return this.imageListener;
    }

    /**
     * Set the image listener to be notified of processed frames.
     * @param imageListener will receive results upon each processed frame
     */
    void setImageListener(Detector.ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * Get a boolean, true, if the last processed frame contained a face
     * @return a boolean
     */
    boolean getLastFrameDetectedFace() {
        return lastFrameDetectedFace;
    }

    /**
     * Enables or disables detection and reporting of the given classifier.
     * @param classifier
     * @param enable
     */
    void setDetectClassifier(Classifiers.Classifier classifier, boolean enable) {
        affdexFaceObj.setDetectClassifier(classifier, enable);
    }

    /**
     * Accessor method specifying whether the given classifier is enabled
     * @param classifier
     * @return boolean
     */
    boolean getDetectClassifier(Classifiers.Classifier classifier) {
        return affdexFaceObj.getDetectClassifier(classifier);
    }

    /**
     * Initializes the native analyzer engine with the classifier data files.
     *
     * @throws AffdexException If the native analyzer initialization method doesn't return successful.
     */
    void init()throws  AffdexException
    {
        // faceDetectionMode must be set before init, because its createParams builds the native
        // parameters from the classifier directory and maxNumFaces.
        File destinationDirectory = assetsHelper.getAssetsDestination(CLASSIFIERS_DIR);

        long obj_c = affdexFaceObj.initWithParams(faceDetectionMode.createParams(destinationDirectory, maxNumFaces));
        // Any nonzero return from the native initializer counts as failure.
        if(0 != obj_c)
        {
            throw new AffdexException("Error initializing (initWithParams), aborting.");
        }
    }

    /**
     * Contains processing steps to record frame metrics, increment the processed frame count,
     * and update the face detection state maintained by this distributor object.
     * @see Face
     * @see Detector.FaceListener
     */
    void processResults(float time, boolean imageHasResults, Frame inputFrame) {
        // Incremented first so recordFrameEvents sees a count that includes this frame. This makes
        // the periodic submission land on frames 100, 200 and so on.
        processedFramesCount++;

        List<Face> faces;
        if (imageHasResults) {
            faces = affdexFaceObj.getFaces(rotatePoints);
        }
        else {
            // Frames without results still pass an empty list, never null, to recording and to the
            // image listener.
            faces = new ArrayList<>();
        }
        // Recording runs before the image listener step rescales the face points.
        recordFrameEvents(faces);
        reportFacesToImageListener(time, imageHasResults, inputFrame, faces);
        // Detection state follows imageHasResults, not the size of the face list.
        processFaceDetection(time, imageHasResults);

    }

    private void reportFacesToImageListener(float timestamp, boolean imageHasResults, Frame inputFrame, List<Face> faces) {
        // Report image metrics to ImageListener if a listener is present
        if (getImageListener() != null) {

            if( imageHasResults) {
                Bitmap bitmap = inputFrame.getOriginalBitmapFrame();

                // scale the face points to the original bitmap's size
                if (bitmap != null) {
                    // Points are in the frame's coordinates and are scaled in place to the
                    // original bitmap. For example, a 1280x720 bitmap and a 640x360 frame give a
                    // scale of 2.0, so (100, 50) becomes (200, 100). Without an original bitmap
                    // the points are passed on unscaled.
                    for (Face face : faces) {
                        PointF[] facePoints = face.getFacePoints();

                        float scaleX = (float) bitmap.getWidth() / inputFrame.getWidth();
                        float scaleY = (float) bitmap.getHeight() / inputFrame.getHeight();

                        for (int i = 0; i < facePoints.length; i++) {

                            facePoints[i].x *= scaleX;
                            facePoints[i].y *= scaleY;
                        }

                        face.setFacePoints(facePoints);
                    }

                }

            }
            // The listener is called for every processed frame, with an empty list when nothing
            // was found.
            getImageListener().onImageResults(faces, inputFrame, timestamp);

        }
    }


    void recordFrameEvents (List<Face> faces) {
        if (firehoseAgent.isEnabled()) {

            Date now = new Date();
            long time = now.getTime();

            // A frame with no faces still produces one record with a null face, so every processed
            // frame is recorded at least once. The record time is wall-clock time, not the frame
            // timestamp.
            if (faces.size() == 0) {
                firehoseAgent.frameProcessed(time, affdexFaceObj, null);
            }

            for (Face f : faces) {
                firehoseAgent.frameProcessed(time, affdexFaceObj, f);
            }
            final int SUBMISSION_PERIOD = 100;

            // Buffered records are submitted every 100 processed frames. The zero check skips a
            // call made before any frame was counted.
            if (processedFramesCount % SUBMISSION_PERIOD == 0 && processedFramesCount != 0) {
                firehoseAgent.submitRecords();
            }
        }
    }

    /**
     * Check for change in the face detection state of this FrameDetector, and update the
     * state and report to listeners if a change has occurred.
     * @see Detector.FaceListener
     */
    void processFaceDetection(float time, boolean imageHasResults) {
        // Check for change in face detection state
        boolean faceDetectedThisFrame = imageHasResults;

        // Listeners hear only transitions, not every frame. The state is updated even when no
        // listener is set, so a listener added later gets no stale start or stop.
        if(lastFrameDetectedFace != faceDetectedThisFrame){
            lastFrameDetectedFace = faceDetectedThisFrame;

            // Report to client's FaceListener if one is present
            if (getFaceListener() != null){
                if (faceDetectedThisFrame){
                    getFaceListener().onFaceDetectionStarted();
                }else{
                    getFaceListener().onFaceDetectionStopped();
                }
            }
        }
    }

    void stop() {

        // Closes the session with the final count and flushes records left since the last periodic
        // submission, before the native detector is cleaned up. Counters stay as they are until
        // the next start or reset.
        firehoseAgent.stopSession(getProcessedFramesCount());
        firehoseAgent.submitRecords();

        affdexFaceObj.cleanup();
    }

    /**
     * Returns a boolean specifying whether this object has been properly init()'ed and is
     * ready for processing.
     * @return boolean indicating whether this object is ready to use
     */
    boolean getIsInitialized() {
        return affdexFaceObj.getIsInitialized();
    }

    /**
     *  Get buffer format type for images. RGBA is default.
     * @return The type
     */
    Frame.COLOR_FORMAT getColorType() {
        return colorType;
    }

    /**
     * Set buffer format type for images. RGBA is default.
     * @param colorType
     * @see Frame.COLOR_FORMAT
     */
    void setColorType(Frame.COLOR_FORMAT colorType) {
        this.colorType = colorType;
    }

    void setRotatePoints(boolean rotatePoints) {
        this.rotatePoints = rotatePoints;
    }

    int getProcessedFramesCount() {
        return processedFramesCount;
    }
}
