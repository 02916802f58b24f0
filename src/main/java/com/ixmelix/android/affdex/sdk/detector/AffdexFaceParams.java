package com.ixmelix.android.affdex.sdk.detector;

import java.io.File;

/**
 * Start-up parameters of the native face engine: where the classifier files are, which face
 * detection model to use and how many faces to follow.
 */
class AffdexFaceParams {
    private final File classifierDir;
    private final String faceDetectorModel;
    private final int maxNumFaces;

    AffdexFaceParams(File classifierDir, String faceDetectorModel, int maxNumFaces) {
        this.classifierDir = classifierDir;
        this.faceDetectorModel = faceDetectorModel;
        this.maxNumFaces = maxNumFaces;
    }

    File getClassifierDir() {
        return classifierDir;
    }

    String getFaceDetectorModel() {
        return faceDetectorModel;
    }

    int getMaxNumFaces() {
        return maxNumFaces;
    }
}
