package com.ixmelix.android.affdex.sdk.detector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Represents the configuration of the classifiers we're interested in being reported for a particular detector (image or video)
 * Tracks the state of each available classifier and whether the detector uses static or dynamic modules
 */
class ClassifierConfig {


    /**
     * Maps each available classifier to a boolean indicating on/off state
     */
    HashMap<Classifiers.Classifier, Boolean> classifierStates = new HashMap<>();

    /**
     * A boolean indicating whether the modules to run on this detector are static, or dynamic
     */
    private boolean isStatic;


    /**
     * CTOR
     * @param isStatic
     */
    ClassifierConfig(boolean isStatic) {

        // Every classifier in these five groups gets an entry up front, so getDetectClassifier can
        // unbox the stored value for any of them.
        this.isStatic = isStatic;

        for (Classifiers.Emotions c : Classifiers.Emotions.values()){
            classifierStates.put(c, false);
        }

        for (Classifiers.Emojis c : Classifiers.Emojis.values()){
            classifierStates.put(c, false);
        }

        for (Classifiers.Expressions c : Classifiers.Expressions.values()){
            classifierStates.put(c, false);
        }

        for (Classifiers.Appearance c : Classifiers.Appearance.values()){
            classifierStates.put(c, false);
        }

        // Measurements start enabled; all other groups start disabled.
        for (Classifiers.Measurements c : Classifiers.Measurements.values()){
            classifierStates.put(c, true);
        }
    }

    /**
     * Accessor, is this a detector of static modules, or dynamic?
     * @see Detector.FaceDetectorMode
     * @return boolean, true if this detector is set based on static face modules
     */
    boolean getIsStatic(){
        return isStatic;
    }

    /**
     * Returns the model name corresponding to the given classifier and
     * module configuration
     */
    String getClassifierName(Classifiers.Classifier classifier) {
        // The same classifier can map to a different model name for static and dynamic modules.
        return classifier.getModelName(this.getIsStatic());
    }

    /**
     * Enables or disables detection and reporting of the given classifier.
     * <p/>
     * By default, only measurements are enabled.
     */
    void setDetectClassifier(Classifiers.Classifier classifier, boolean detect) {
        // This also adds an entry for a classifier that the constructor did not seed.
        classifierStates.put(classifier, detect);
    }

    /**
     * Returns a boolean indicating whether a given classifier is enabled
     * on this detector.
     */
    boolean getDetectClassifier(Classifiers.Classifier classifier) {
        // The classifier must have an entry. A missing one yields null, and unboxing it throws
        // NullPointerException.
        return classifierStates.get(classifier);
    }

    /**
     * @return A collection of the all enabled classifiers
     */
    List<Classifiers.Classifier> getEnabledClassifiers() {
           // Sized to the whole map as an upper bound. The result follows HashMap iteration order,
           // not enum declaration order.
           List<Classifiers.Classifier> classifiers = new ArrayList<>(classifierStates.size());
        for (Classifiers.Classifier classifier : classifierStates.keySet()) {
            if (classifierStates.get(classifier)) {
                classifiers.add(classifier);
            }
        }
        return classifiers;
    }




}
