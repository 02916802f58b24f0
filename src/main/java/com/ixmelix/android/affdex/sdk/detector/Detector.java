/*
 * Serves as the public entry point of the face-detection SDK. It builds its dependencies by
 * injection, installs the packaged classifier models when the stored version differs from the
 * packaged one, and forwards configuration and lifecycle calls to a BaseProcessor. The constructor
 * fills the injected Prefs, AssetsHelper and FirehoseAgent, turns analytics on and copies the
 * classifier assets. After that, start pushes the face detector mode and face limit into the
 * processor and starts it, and stop ends it. Each get/setDetect method is a one-line delegation
 * naming a single Classifiers constant, and the setDetectAll methods loop over a whole enum; none
 * of this class's code creates the processor, which is assigned only through setProcessor and must
 * be set before any delegating call.
 */
package com.ixmelix.android.affdex.sdk.detector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Debug;
import android.util.Log;

import com.ixmelix.android.affdex.sdk.Frame;
import com.ixmelix.android.affdex.sdk.R;

import dagger.ObjectGraph;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Reader;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.security.auth.x500.X500Principal;

/**
 * Common base of the detectors. It manages the {@link BaseProcessor} that does the
 * work of detecting faces in a frame, provides methods for configuring which
 * classifiers the processor detects (methods named "setDetect[Classifier]"),
 * and for setting the {@link FaceListener} and {@link ImageListener} that receive results.
 */
public abstract class Detector {

    /**
     * Order matters here: context must be stored before createModules reads it, and injection must
     * run before enableAnalytics and installClassifiers use the injected fields. A null context
     * fails at once with NullPointerException. faceDetectorMode and maxNumFaces are stored
     * unchecked; a null mode is rejected only later, by start.
     */
    Detector(Context context, FaceDetectorMode faceDetectorMode, int maxNumFaces) {
        if (context == null) {
            throw new NullPointerException("null context argument provided");
        }
        // Keeping the application context rather than the caller's context avoids holding a
        // short-lived component such as an Activity for the detector's lifetime.
        this.context = context.getApplicationContext();
        // Whatever modules createModules returns supply the values for the @Inject fields declared
        // below.
        objectGraph = ObjectGraph.create(createModules().toArray());
        objectGraph.inject(this);
        this.faceDetectorMode = faceDetectorMode;
        this.maxNumFaces = maxNumFaces;
        enableAnalytics();
        installClassifiers();
    }

    /**
     * @return the list of modules that the objectGraph uses during injection.
     */
    List<Object> createModules() {
        // Runs inside the constructor, before any subclass fields are initialised, so an override
        // must not rely on its own fields. Being package-private and non-final, it lets a subclass
        // in this package return a different module list.
        List<Object> modules = new ArrayList<>();
        modules.add(new DetectorModule(context));
        return modules;
    }

    public void start() {
        // Because isTracingEnabled returns false, this call does not start method tracing.
        DebugTools.startTracingIfDebuggable(context);
        // A null mode passed to the constructor is caught here, at start time, rather than at
        // construction.
        if (faceDetectorMode == null) {
            throw new IllegalStateException("Unable to start detector with null face detection mode.");
        }
        // The mode and face limit reach the processor before processor.start, so it starts with
        // them. running is set only after start returns, so an exception from the processor leaves
        // isRunning false.
        processor.setFaceDetectionMode(faceDetectorMode);
        processor.setMaxNumFaces(maxNumFaces);
        processor.start();
        running = true;
    }

    public void disableAnalytics() {
        // Undoes the enableAnalytics call the constructor makes; the agent decides what being
        // disabled means.
        firehoseAgent.disable();
    }

    public void enableAnalytics() {
        firehoseAgent.enable();
    }

    public void stop() {
        // Calling stop without a running start throws IllegalStateException, and so does a second
        // stop in a row, since the flag is cleared below.
        if (!running) {
            throw new IllegalStateException("must call start() before stop()");
        }
        DebugTools.stopTracing();
        // running is cleared before processor.stop, so even if that call throws, isRunning reports
        // false and a later stop throws instead of stopping the processor again.
        running = false;
        processor.stop();
    }

    protected void reset() {
        // Does nothing while stopped or while no processor has been set, so callers need not check
        // the state first.
        if (running && processor != null) {
            processor.reset();
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * @return the % of frames that contained a detected face
     */
    public float getPercentFaceDetected() {
        // Pure delegation; the value is computed by the processor, which must already be set.
        return processor.getPercentFaceDetected();
    }

    /**
     * The body is empty, so the given path is ignored and has no effect.
     */
    @Deprecated
    public void setLicensePath(String s) {
    }

    /**
     * The body is empty, so the reader is neither read nor closed here.
     */
    @Deprecated
    public void setLicenseStream(Reader r) {
    }

    /**
     * Passed straight to the processor; calling this before setProcessor throws
     * NullPointerException.
     */
    public void setFaceListener(FaceListener listener) {
        processor.setFaceListener(listener);
    }

    public void setImageListener(ImageListener listener) {
        processor.setImageListener(listener);
    }

    // Expressions

    public void setDetectAllExpressions(boolean detectAllExpressions) {
        // Applies the same flag to every Expressions constant, ATTENTION included; the individual
        // setters below change one constant at a time.
        for (Classifiers.Expressions classifier : Classifiers.Expressions.values()) {
            processor.setDetectClassifier(classifier, detectAllExpressions);
        }
    }

    /**
     * Each get/setDetect pair reads or writes the processor's flag for one constant; the state
     * lives in the processor, not in this class.
     */
    public boolean getDetectAttention() {return processor.getDetectClassifier(Classifiers.Expressions.ATTENTION);}

    public void setDetectAttention(boolean detectAttention) {processor.setDetectClassifier(Classifiers.Expressions.ATTENTION, detectAttention);}

    public boolean getDetectBrowFurrow() {
        return processor.getDetectClassifier(Classifiers.Expressions.BROW_FURROW);
    }

    public void setDetectBrowFurrow(boolean detectBrowFurrow) {
        processor.setDetectClassifier(Classifiers.Expressions.BROW_FURROW, detectBrowFurrow);
    }

    public boolean getDetectBrowRaise() {
        return processor.getDetectClassifier(Classifiers.Expressions.BROW_RAISE);
    }

    public void setDetectBrowRaise(boolean detectBrowRaise) {
        processor.setDetectClassifier(Classifiers.Expressions.BROW_RAISE, detectBrowRaise);
    }


    public boolean getDetectCheekRaise() {
        return processor.getDetectClassifier(Classifiers.Expressions.CHEEK_RAISE);
    }

    public void setDetectCheekRaise(boolean detectCheekRaise) {
        processor.setDetectClassifier(Classifiers.Expressions.CHEEK_RAISE, detectCheekRaise);
    }

    public boolean getDetectChinRaise() {
        return processor.getDetectClassifier(Classifiers.Expressions.CHIN_RAISE);
    }

    public void setDetectChinRaise(boolean detectChinRaise) {
        processor.setDetectClassifier(Classifiers.Expressions.CHIN_RAISE, detectChinRaise);
    }

    public boolean getDetectEyeClosure() {
        return processor.getDetectClassifier(Classifiers.Expressions.EYE_CLOSURE);
    }

    public void setDetectEyeClosure(boolean detectEyeClosure) {
        processor.setDetectClassifier(Classifiers.Expressions.EYE_CLOSURE, detectEyeClosure);
    }

    public boolean getDetectEyeWiden() {
        return processor.getDetectClassifier(Classifiers.Expressions.EYE_WIDEN);
    }

    public void setDetectEyeWiden(boolean detectEyeWiden) {
        processor.setDetectClassifier(Classifiers.Expressions.EYE_WIDEN,  detectEyeWiden);
    }

    public boolean getDetectInnerBrowRaise() {
        return processor.getDetectClassifier(Classifiers.Expressions.INNER_BROW_RAISE);
    }

    public boolean getDetectDimpler() {
        return processor.getDetectClassifier(Classifiers.Expressions.DIMPLER);
    }

    public void setDetectDimpler(boolean detectDimpler) {
        processor.setDetectClassifier(Classifiers.Expressions.DIMPLER,  detectDimpler);
    }

    public void setDetectInnerBrowRaise(boolean detectInnerBrowRaise) {
        processor.setDetectClassifier(Classifiers.Expressions.INNER_BROW_RAISE, detectInnerBrowRaise);
    }

    public boolean getDetectLidTighten() {
        return processor.getDetectClassifier(Classifiers.Expressions.LID_TIGHTEN);
    }

    public void setDetectJawDrop(boolean detectJawDrop) {
        processor.setDetectClassifier(Classifiers.Expressions.JAW_DROP, detectJawDrop);
    }

    public boolean getDetectJawDrop(){
        return processor.getDetectClassifier(Classifiers.Expressions.JAW_DROP);
    }

    public void setDetectLidTighten(boolean detectLidTighten) {
        processor.setDetectClassifier(Classifiers.Expressions.LID_TIGHTEN, detectLidTighten);
    }

    public boolean getDetectLipCornerDepressor() {
        return processor.getDetectClassifier(Classifiers.Expressions.LIP_CORNER_DEPRESSOR);
    }

    public void setDetectLipCornerDepressor(boolean detectLipCornerDepressor) {
        processor.setDetectClassifier(Classifiers.Expressions.LIP_CORNER_DEPRESSOR, detectLipCornerDepressor);
    }

    public boolean getDetectLipPress() {
        return processor.getDetectClassifier(Classifiers.Expressions.LIP_PRESS);
    }

    public void setDetectLipPress(boolean detectLipPress) {
        processor.setDetectClassifier(Classifiers.Expressions.LIP_PRESS, detectLipPress);
    }

    public boolean getDetectLipPucker() {
        return processor.getDetectClassifier(Classifiers.Expressions.LIP_PUCKER);
    }

    public void setDetectLipPucker(boolean detectLipPucker) {
        processor.setDetectClassifier(Classifiers.Expressions.LIP_PUCKER, detectLipPucker);
    }

    public boolean getDetectLipStretch() {
        return processor.getDetectClassifier(Classifiers.Expressions.LIP_STRETCH);
    }

    public void setDetectLipStretch(boolean detectLipStretch) {
        processor.setDetectClassifier(Classifiers.Expressions.LIP_STRETCH, detectLipStretch);
    }

    public boolean getDetectLipSuck() {
        return processor.getDetectClassifier(Classifiers.Expressions.LIP_SUCK);
    }

    public void setDetectLipSuck(boolean detectLipSuck) {
        processor.setDetectClassifier(Classifiers.Expressions.LIP_SUCK, detectLipSuck);
    }

    public boolean getDetectMouthOpen() {
        return processor.getDetectClassifier(Classifiers.Expressions.MOUTH_OPEN);
    }

    public void setDetectMouthOpen(boolean detectMouthOpen) {
        processor.setDetectClassifier(Classifiers.Expressions.MOUTH_OPEN, detectMouthOpen);
    }

    public boolean getDetectNoseWrinkle() {
        return processor.getDetectClassifier(Classifiers.Expressions.NOSE_WRINKLE);
    }

    public void setDetectNoseWrinkle(boolean detectNoseWrinkle) {
        processor.setDetectClassifier(Classifiers.Expressions.NOSE_WRINKLE, detectNoseWrinkle);
    }

    public boolean getDetectSmile() {
        return processor.getDetectClassifier(Classifiers.Expressions.SMILE);
    }

    public void setDetectSmile(boolean detectSmile) {
        processor.setDetectClassifier(Classifiers.Expressions.SMILE, detectSmile);
    }

    public boolean getDetectSmirk() {
        return processor.getDetectClassifier(Classifiers.Expressions.SMIRK);
    }

    public void setDetectSmirk(boolean detectSmirk) {
        processor.setDetectClassifier(Classifiers.Expressions.SMIRK, detectSmirk);
    }

    public boolean getDetectUpperLipRaise() {
        return processor.getDetectClassifier(Classifiers.Expressions.UPPER_LIP_RAISE);
    }

    public void setDetectUpperLipRaise(boolean detectUpperLipRaise) {
        processor.setDetectClassifier(Classifiers.Expressions.UPPER_LIP_RAISE, detectUpperLipRaise);
    }

    // Emotions

    public void setDetectAllEmotions(boolean detectAllEmotions) {
        // Applies one flag to all nine Emotions constants, so ENGAGEMENT and VALENCE are switched
        // together with the basic emotions.
        for (Classifiers.Emotions classifier : Classifiers.Emotions.values()) {
            processor.setDetectClassifier(classifier, detectAllEmotions);
        }
    }

    public boolean getDetectAnger() {
        return processor.getDetectClassifier(Classifiers.Emotions.ANGER);
    }

    public void setDetectAnger(boolean detectAnger) {
        processor.setDetectClassifier(Classifiers.Emotions.ANGER, detectAnger);
    }

    public boolean getDetectContempt() {
        return processor.getDetectClassifier(Classifiers.Emotions.CONTEMPT);
    }

    public void setDetectContempt(boolean detectContempt) {
        processor.setDetectClassifier(Classifiers.Emotions.CONTEMPT, detectContempt);
    }

    public boolean getDetectDisgust() {
        return processor.getDetectClassifier(Classifiers.Emotions.DISGUST);
    }

    public void setDetectDisgust(boolean detectDisgust) {
        processor.setDetectClassifier(Classifiers.Emotions.DISGUST, detectDisgust);
    }

    public boolean getDetectEngagement() {
        return processor.getDetectClassifier(Classifiers.Emotions.ENGAGEMENT);
    }

    public void setDetectEngagement(boolean detectEngagement) {
        processor.setDetectClassifier(Classifiers.Emotions.ENGAGEMENT, detectEngagement);
    }

    public boolean getDetectFear() {
        return processor.getDetectClassifier(Classifiers.Emotions.FEAR);
    }

    public void setDetectFear(boolean detectFear) {
        processor.setDetectClassifier(Classifiers.Emotions.FEAR, detectFear);
    }

    public boolean getDetectJoy() {
        return processor.getDetectClassifier(Classifiers.Emotions.JOY);
    }

    public void setDetectJoy(boolean detectJoy) {
        processor.setDetectClassifier(Classifiers.Emotions.JOY, detectJoy);
    }

    public boolean getDetectSadness() {
        return processor.getDetectClassifier(Classifiers.Emotions.SADNESS);
    }

    public void setDetectSadness(boolean detectSadness) {
        processor.setDetectClassifier(Classifiers.Emotions.SADNESS, detectSadness);
    }

    public boolean getDetectSurprise() {
        return processor.getDetectClassifier(Classifiers.Emotions.SURPRISE);
    }

    public void setDetectSurprise(boolean detectSurprise) {
        processor.setDetectClassifier(Classifiers.Emotions.SURPRISE, detectSurprise);
    }

    public boolean getDetectValence() {
        return processor.getDetectClassifier(Classifiers.Emotions.VALENCE);
    }

    public void setDetectValence(boolean detectValence) {
        processor.setDetectClassifier(Classifiers.Emotions.VALENCE, detectValence);
    }


    public void setDetectAllEmojis (boolean detectAllEmojis) {
        // This class has no per-constant emoji setters, so this loop, which includes DOMINANT, is
        // the only way here to switch emoji classifiers.
        for (Classifiers.Emojis classifier : Classifiers.Emojis.values()) {
            processor.setDetectClassifier(classifier, detectAllEmojis);
        }
    }

    @Deprecated
    public void setDetectAllAppearance(boolean detectAllAppearances) {
        // Forwards to setDetectAllAppearances, so both method names behave identically.
        setDetectAllAppearances(detectAllAppearances);
    }

    public void setDetectAllAppearances(boolean detectAllAppearances) {
        // Switches all four Appearance constants: GENDER, GLASSES, AGE and ETHNICITY.
        for (Classifiers.Appearance classifier : Classifiers.Appearance.values()) {
            processor.setDetectClassifier(classifier, detectAllAppearances);
        }
    }


    public boolean getDetectGender() {
        return processor.getDetectClassifier(Classifiers.Appearance.GENDER);
    }

    public void setDetectGender(boolean detectGender) {
        processor.setDetectClassifier(Classifiers.Appearance.GENDER, detectGender);
    }

    public boolean getDetectGlasses() {
        return processor.getDetectClassifier(Classifiers.Appearance.GLASSES);
    }

    public void setDetectGlasses(boolean detectGlasses) {
        processor.setDetectClassifier(Classifiers.Appearance.GLASSES, detectGlasses);
    }

    public boolean getDetectAge() {
        return processor.getDetectClassifier(Classifiers.Appearance.AGE);
    }

    public void setDetectAge(boolean detectAge) {
        processor.setDetectClassifier(Classifiers.Appearance.AGE, detectAge);
    }

    public boolean getDetectEthnicity() {
        return processor.getDetectClassifier(Classifiers.Appearance.ETHNICITY);
    }

    public void setDetectEthnicity(boolean detectEthnicity) {
        processor.setDetectClassifier(Classifiers.Appearance.ETHNICITY, detectEthnicity);
    }


    // Members and getters/setters scoped to package for ease of testing

    Context getContext() {
        // Returns the application context stored by the constructor, not the context the caller
        // passed in.
        return context;
    }

    BaseProcessor getProcessor() {
        return processor;
    }
    void setProcessor(BaseProcessor processor) {
        // Replaces the processor without stopping the old one or copying its settings. Set it
        // before start, the listener setters or any detect flag, because each of those calls the
        // processor directly.
        this.processor = processor;
    }


    // Private members

    private final Context context;

    /**
     * Not injected; it stays null until setProcessor is called, and every delegating method
     * dereferences it.
     */
    private BaseProcessor processor;

    /**
     * Set by start after the processor has started and cleared by stop; reset and stop read it to
     * decide what to do.
     */
    private boolean running;

    /**
     * Fixed at construction and pushed to the processor again on each start.
     */
    private FaceDetectorMode faceDetectorMode;
    private int maxNumFaces;

    //dependency injection
    private ObjectGraph objectGraph;

    /**
     * Filled by objectGraph.inject in the constructor, so these fields are null before that call
     * and cannot be final.
     */
    @Inject Prefs prefs;
    @Inject AssetsHelper assetsHelper;
    @Inject FirehoseAgent firehoseAgent;

    public enum FaceDetectorMode {
        /**
         * UNKNOWN falls to the default branch of createParams and gets the same settings as
         * LARGE_FACES.
         */
        LARGE_FACES, SMALL_FACES, UNKNOWN;

        /**
         * Builds face parameters for this mode; file and arg pass through unchanged and only the
         * model name varies. SMALL_FACES gets facedet_0.1_emoto, and LARGE_FACES and UNKNOWN both
         * get facedet_0.1.
         */
        AffdexFaceParams createParams(File file, int arg) {
            AffdexFaceParams params;
            switch (this) {
                case LARGE_FACES:
                    params = new AffdexFaceParams(file, "facedet_0.1", arg);
                    break;
                case SMALL_FACES:
                    params = new AffdexFaceParams(file, "facedet_0.1_emoto", arg);
                    break;
                default:
                    params = new AffdexFaceParams(file, "facedet_0.1", arg);
            }
            return params;
        }
    }

    private interface VideoListener {
    }

    public interface FaceListener {
        void onFaceDetectionStarted();

        void onFaceDetectionStopped();
    }

    /**
     * Called with the faces found for one frame, that frame and its timestamp.
     */
    public interface ImageListener {
        void onImageResults(List<Face> faces, Frame image, float timestamp);
    }

    static class DebugTools {

        /**
         * Subject name the Android tools give the debug signing certificate; isDebugSigned
         * compares each of the app's signing certificates with it.
         */
        private static final X500Principal debugCertificate = new X500Principal("CN=Android Debug,O=Android,C=US");


        private static boolean isDebugSigned(Context context) {
            boolean debuggable = false;

            try {
                // Reads the signatures of this app's own package, found by its package name.
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                Signature signatures[] = pinfo.signatures;

                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                // Parses each signature as an X.509 certificate and stops at the first whose
                // subject equals the debug principal. One match among several signatures makes the
                // result true, and an empty array leaves it false.
                for ( int i = 0; i < signatures.length; i++) {
                    ByteArrayInputStream stream = new ByteArrayInputStream(
                            signatures[i].toByteArray());
                    X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                    debuggable = cert.getSubjectX500Principal().equals(debugCertificate);
                    if (debuggable)
                        break;
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                //debuggable variable will remain false
            }
            catch (CertificateException e) {
                //debuggable variable will remain false
            }
            // A missing package or an unparsable certificate leaves the result false, so those
            // failures only keep tracing off.
            return debuggable;
        }

        static void stopTracing() {
            // stop calls this every time, whether or not tracing was started.
            Debug.stopMethodTracing();
        }

        static boolean startTracingIfDebuggable(Context c) {
            boolean tracing = false;
            // isTracingEnabled is tested first, so the package manager is queried only when
            // tracing is enabled. Since it returns false, this method returns false and starts
            // nothing.
            if (isTracingEnabled() && isDebugSigned(c)) {
                tracing = true;
                Debug.startMethodTracing("affdex-sdk");
            }
            return tracing;
        }

        static boolean isTracingEnabled() {
            // Fixed at false, which switches off the whole tracing path in start.
            return false;
        }
    }

    private void installClassifiers() {
        // The version in prefs records which classifier set was last copied out of the assets.
        String installedVersion = prefs.getString("installedClassifiersVersion", "");
        String packagedVersion = getContext().getString(R.string.classifiers_version);
        // Any difference from the packaged string resource triggers a full reinstall. Equal
        // versions skip all file work, so later constructions do not copy assets again.
        if (!packagedVersion.equals(installedVersion)) {
            Log.d("Affdex", "installed classifiers version = " + installedVersion + ", packaged version = " + packagedVersion + "; installing new classifiers");
            File destination = assetsHelper.getAssetsDestination("Classifiers");
            //if we have older classifiers installed, blow them away
            if (destination.exists()) {
                assetsHelper.deleteDirectory(destination);
            }
            // The old directory is removed first so that files the new set lacks do not remain
            // beside it. The version is written only after the copy, so if the process dies
            // mid-copy the mismatch remains and the next construction installs again.
            assetsHelper.copyAssetsDir("Classifiers");
            //update the prefs to remember we've done this work.
            prefs.setString("installedClassifiersVersion", packagedVersion);
        }
    }

}
