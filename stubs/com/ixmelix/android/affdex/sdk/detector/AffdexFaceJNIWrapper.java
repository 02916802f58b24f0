// Stand-in for the JNI wrapper of the Affdex native face and emotion detector
// (com.ixmelix.android.affdex.sdk.detector), whose engine is a native library that can't be had
// here: a plain stand-in with only the members the detector package uses. It keeps the classifier
// configuration it is given; the engine itself never starts: initWithParams answers a nonzero
// (failure) code, no frame ever has a face, and no face is ever reported.
package com.ixmelix.android.affdex.sdk.detector;

import com.ixmelix.android.affdex.sdk.Frame;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class AffdexFaceJNIWrapper {
    /** What the native initialiser answers when it can't start. */
    private static final long INIT_FAILED = -1;

    private ClassifierConfig classifierConfig;

    @Inject
    AffdexFaceJNIWrapper() {
    }

    void setClassifierConfig(ClassifierConfig classifierConfig) {
        this.classifierConfig = classifierConfig;
    }

    void setDetectClassifier(Classifiers.Classifier classifier, boolean enable) {
        classifierConfig.setDetectClassifier(classifier, enable);
    }

    boolean getDetectClassifier(Classifiers.Classifier classifier) {
        return classifierConfig.getDetectClassifier(classifier);
    }

    boolean isStatic() {
        return classifierConfig.getIsStatic();
    }

    long initWithParams(AffdexFaceParams params) {
        return INIT_FAILED;
    }

    boolean getIsInitialized() {
        return false;
    }

    boolean pushFrame(Frame.ByteArrayFrame frame, float timestamp) {
        return false;
    }

    List<Face> getFaces(boolean rotatePoints) {
        return new ArrayList<Face>();
    }

    void reset() {
    }

    void cleanup() {
    }
}
