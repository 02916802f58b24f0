package com.ixmelix.android.affdex.sdk.detector;

import com.ixmelix.android.affdex.sdk.Frame;

import javax.inject.Inject;

class FrameProcessor extends BaseProcessor {

    /**
     * Time bookkeeping uses -1 as the "not set" sentinel for startTime and
     * timeOfLastStartOfFaceDetection.
     */
    float startTime; // timestamp of the first frame of the current bout, -1 if none
    /**
     * store the time associated with the latest-received frame. used to calculate percent of face
     * detection duration
     */
    private float timeOfLastFrame;
    /**
     * Timestamp at which the current run of face-detected frames began, or -1.
     */
    float timeOfLastStartOfFaceDetection;
    /**
     * time spent on face detection within the current bout of frames.
     * a bout of frames ends whenever resetPercentFaceDetected() is called
     */
    private float faceDetectionDuration;

    /**
     * running-cumulative time of previous bouts of frames
     */
    private float cumulativeTime;

    private float cumulativeFaceDetectionDuration;

    /**
     * last computed percentage of time in which a face was detected
     */
    private float percentFaceDetected;

    @Inject
    FrameProcessor(final AssetsHelper assetsHelper, final AffdexFaceJNIWrapper affdexFaceJNIWrapper) {
        super(assetsHelper, affdexFaceJNIWrapper);
        // Applied once when the processor is built, before start() calls init().
        affdexFaceJNIWrapper.setClassifierConfig(new ClassifierConfig(false));
    }

    @Override
    void start() {
        super.start();
        // Clears all accumulators so percentages from a previous run do not carry over.
        cumulativeTime = 0.0f;
        cumulativeFaceDetectionDuration = 0.0f;
        percentFaceDetected = 0.0f;
        startTime = -1.0f;
        timeOfLastStartOfFaceDetection = -1.0f;
        faceDetectionDuration = 0.0f;
        this.init();
    }

    boolean pushFrame(Frame frame, float timestamp) {
        boolean faceDetected;
        if (frame instanceof Frame.ByteArrayFrame) {
            Frame.ByteArrayFrame frame1 = (Frame.ByteArrayFrame) frame;
            faceDetected = this.getAffdexFaceObj().pushFrame(frame1, timestamp);
        } else {
            // Any frame that is not a ByteArrayFrame is cast to BitmapFrame, so other Frame types
            // throw ClassCastException.
            Frame.BitmapFrame frame1 = (Frame.BitmapFrame) frame;
            faceDetected = this.getAffdexFaceObj().pushFrame(frame1.toByteArrayFrame(), timestamp);
        }
        processResults(timestamp, faceDetected, frame);
        return faceDetected;
    }

    @Override
    void reset() {
        // Runs before super.reset(), so it reads getLastFrameDetectedFace() as it stands before
        // the base reset.
        resetPercentFaceDetected();
        super.reset();
    }

    void resetPercentFaceDetected() {
        // close the current bout of frames, if one was started
        if (-1.0f != startTime) {
            // Banks this bout's length. For example, a bout from 2 to 10 adds 8 to cumulativeTime.
            cumulativeTime += (timeOfLastFrame - startTime);
            startTime = -1.0f;
        }

        //record one final face-detection-duration
        if (-1 != timeOfLastStartOfFaceDetection) {

            // A face still visible at the last frame has not been counted by processFaceDetection,
            // so its open span is added here.
            if (getLastFrameDetectedFace() == true) {
                faceDetectionDuration += (timeOfLastFrame - timeOfLastStartOfFaceDetection);
            }

            cumulativeFaceDetectionDuration += faceDetectionDuration;
            timeOfLastStartOfFaceDetection = -1.0f;
            faceDetectionDuration = 0.0f;
        }

    }


    @Override
    void processFaceDetection(float timestamp, boolean lastFrameDetectedFace) {

        // Read before the super call, which overwrites the stored state with the current frame's.
        boolean previousFaceDetectionStatus = getLastFrameDetectedFace();

        //store the current state of face-detection in getLastFrameDetectedFace()
        super.processFaceDetection(timestamp, lastFrameDetectedFace);

        //if the start time has yet to be initialized, note the timestamp of this first frame
        if (-1.0f == startTime) {
            startTime = timestamp;
            // a face still visible across a bout boundary starts its span at this first frame
            if (previousFaceDetectionStatus && lastFrameDetectedFace) {
                timeOfLastStartOfFaceDetection = timestamp;
            }
        }
        timeOfLastFrame = timestamp;


        //note when faces appear/disappear, so that cumulative clocking
        //of face-detection/face-loss can be tallied up
        if (previousFaceDetectionStatus != lastFrameDetectedFace) {
            if (lastFrameDetectedFace == true) {
                timeOfLastStartOfFaceDetection = timestamp;
            } else if (-1.0f != timeOfLastStartOfFaceDetection) {
                faceDetectionDuration += timestamp - timeOfLastStartOfFaceDetection;
            }

        }

    }


    @Override
    float getPercentFaceDetected() {

        float totalDuration = (-1.0f == startTime) ? 0.0f : (timeOfLastFrame - startTime);
        // With no elapsed time in this bout or earlier bouts, this gives 0.
        if (0 == totalDuration + cumulativeTime) {
            //avoid division by zero
            percentFaceDetected = 0;
        } else {
            float openFaceTime = 0.0f;
            if (-1 != timeOfLastStartOfFaceDetection) {
                //a face detection is in progress or has happened: use the time of the last frame
                //as our cutoff, and add this additional detection duration to our running sum
                float additionalFaceTimeToAdd = 0.0f;

                // Example: the bout runs 0 to 10 and a face has been visible since 4. This adds 6,
                // giving 60% with no earlier bouts.
                if (getLastFrameDetectedFace() == true) {

                    additionalFaceTimeToAdd = timeOfLastFrame - timeOfLastStartOfFaceDetection;
                    openFaceTime = additionalFaceTimeToAdd;

                } else {
                    //face-detection started and ended without any duration being recorded
                    if (0.0f == faceDetectionDuration) {

                        // If detection started but no duration was accumulated, the whole bout
                        // counts as detected.
                        faceDetectionDuration = totalDuration;
                    }
                }

            }

            float totalFaceDetectionTime = faceDetectionDuration + openFaceTime + cumulativeFaceDetectionDuration;
            float totalDetectionPeriod = totalDuration + cumulativeTime;
            // Combines the current bout with earlier bouts. For example, 6 of 10 now plus 5 of 10
            // before gives 55%.
            percentFaceDetected = (totalFaceDetectionTime / totalDetectionPeriod) * 100.0f;
        }


        return percentFaceDetected;
    }


    @Override
    String getSimpleName() {
        return "frame";
    }

}
