/*
 * Maps each classifier the detector can switch on to the names of its model, with one name for
 * static use and one for causal use. Five enums, one per group (appearance, expressions, emojis,
 * emotions, measurements), implement the shared Classifier interface. Any constant can therefore
 * be passed where a Classifier is expected and asked for a model name without knowing its group.
 * Every constant stores its two names at construction, and getModelName picks between them by the
 * isStatic flag.
 */
package com.ixmelix.android.affdex.sdk.detector;

class Classifiers {

    /**
     * Common contract of every group enum; the Detector setters hand these constants to the
     * processor's setDetectClassifier.
     */
    interface Classifier {
        /**
         * Returns the model name for the requested mode: true selects the static name and false
         * the causal name. For example, Expressions.SMILE gives smilect_linear_static for true and
         * smilect_linear_causal for false.
         */
        String getModelName(boolean isStatic);
    }

    /**
     * Appearance classifiers; AGE, for instance, resolves to agect_linear_static or
     * agect_linear_causal depending on the flag.
     */
    enum Appearance implements Classifier {
        GENDER("genderct_linear_static", "genderct_linear_causal"),
        GLASSES("glassesct_linear_causal", "glassesct_linear_causal"),
        AGE("agect_linear_static", "agect_linear_causal"),
        ETHNICITY("ethnicityct_linear_static", "ethnicityct_linear_causal");

        /**
         * Name returned when isStatic is true; causalId is returned otherwise. Both are set by the
         * constructor and not reassigned anywhere in this file.
         */
        String staticId;
        String causalId;

        Appearance(String staticId, String causalId) {
            this.staticId = staticId;
            this.causalId = causalId;
        }

        @Override
        public String getModelName(boolean isStatic) {
            return isStatic ? staticId : causalId;
        }
    }

    /**
     * Expression classifiers; most of them name their model with an au-number prefix, and the rest
     * use a descriptive prefix such as smilect or eye_closurect.
     */
    enum Expressions implements Classifier {
        /**
         * ATTENTION has the same name in both modes, so the isStatic flag does not change which
         * model it resolves to.
         */
        ATTENTION("attentionct_unfiltered", "attentionct_unfiltered"),
        BROW_FURROW("au04ct_linear_static", "au04ct_linear_causal"),
        BROW_RAISE("au02ct_linear_static", "au02ct_linear_causal"),
        CHEEK_RAISE("au06ct_linear_static", "au06ct_linear_causal"),
        CHIN_RAISE("au17ct_linear_static", "au17ct_linear_causal"),
        DIMPLER("au14ct_linear_static", "au14ct_linear_causal"),
        EYE_CLOSURE("eye_closurect_linear_static", "eye_closurect_linear_causal"),
        EYE_WIDEN("au05ct_linear_static", "au05ct_linear_causal"),
        INNER_BROW_RAISE("au01ct_linear_static", "au01ct_linear_causal"),
        JAW_DROP("au26ct_linear_static", "au26ct_linear_causal"),
        LID_TIGHTEN("au07ct_linear_static", "au07ct_linear_causal"),
        LIP_CORNER_DEPRESSOR("au15ct_linear_static", "au15ct_linear_causal"),
        LIP_PRESS("au24ct_linear_static", "au24ct_linear_causal"),
        LIP_PUCKER("au18ct_linear_static", "au18ct_linear_causal"),
        LIP_STRETCH("au20ct_linear_static", "au20ct_linear_causal"),
        LIP_SUCK("au28ct_linear_static", "au28ct_linear_causal"),
        MOUTH_OPEN("au25ct_linear_static", "au25ct_linear_causal"),
        NOSE_WRINKLE("au09ct_linear_static", "au09ct_linear_causal"),
        SMILE("smilect_linear_static", "smilect_linear_causal"),
        SMIRK("smirkct_linear_static", "smirkct_linear_causal"),
        UPPER_LIP_RAISE("au10ct_linear_static", "au10ct_linear_causal");

        String staticId;
        String causalId;

        Expressions(String staticId, String causalId) {
            this.staticId = staticId;
            this.causalId = causalId;
        }

        @Override
        public String getModelName(boolean isStatic) {
            return isStatic ? staticId : causalId;
        }
    }

    /**
     * Emoji classifiers; every constant except DOMINANT names its model with a ct_emoji_linear
     * part before the mode suffix.
     */
    enum Emojis implements Classifier{
        DOMINANT("dominantEmoji_linear_static","dominantEmoji_linear_causal"),
        RELAXED("relaxedct_emoji_linear_static","relaxedct_emoji_linear_causal"),
        SMILEY("smileyct_emoji_linear_static","smileyct_emoji_linear_causal"),
        LAUGHING("laughingct_emoji_linear_static","laughingct_emoji_linear_causal"),
        KISSING("kissingct_emoji_linear_static","kissingct_emoji_linear_causal"),
        DISAPPOINTED("disappointedct_emoji_linear_static","disappointedct_emoji_linear_causal"),
        RAGE("ragect_emoji_linear_static","ragect_emoji_linear_causal"),
        /**
         * Emojis.SMIRK and Expressions.SMIRK are separate constants of separate enums with
         * different model names, so each is looked up on its own.
         */
        SMIRK("smirkct_emoji_linear_static", "smirkct_emoji_linear_causal"),
        WINK("winkct_emoji_linear_static", "winkct_emoji_linear_causal"),
        STUCK_OUT_TONGUE_WINKING_EYE("stuck_out_tongue_winking_eyect_emoji_linear_static", "stuck_out_tongue_winking_eyect_emoji_linear_causal"),
        STUCK_OUT_TONGUE("stuck_out_tonguect_emoji_linear_static", "stuck_out_tonguect_emoji_linear_causal"),
        FLUSHED("flushedct_emoji_linear_static","flushedct_emoji_linear_causal"),
        SCREAM("screamct_emoji_linear_static","screamct_emoji_linear_causal");


        String staticId;
        String causalId;

        Emojis(String staticId, String causalId) {
            this.staticId = staticId;
            this.causalId = causalId;
        }

        @Override
        public String getModelName(boolean isStatic) {
            return isStatic ? staticId : causalId;
        }
    }



    /**
     * Emotion classifiers; ENGAGEMENT resolves to the expressiveness model names, and VALENCE
     * carries an extra _sdk suffix in both modes.
     */
    enum Emotions implements Classifier {
        ANGER("angerct_static", "angerct_causal"),
        CONTEMPT("contemptct_static", "contemptct_causal"),
        DISGUST("disgustct_static", "disgustct_causal"),
        ENGAGEMENT("expressivenessct_linear_static", "expressivenessct_linear_causal"),
        FEAR("fearct_static", "fearct_causal"),
        JOY("joyct_static", "joyct_causal"),
        SADNESS("sadnessct_static", "sadnessct_causal"),
        SURPRISE("surprisect_static", "surprisect_causal"),
        VALENCE("valencect_linear_static_sdk", "valencect_linear_causal_sdk");

        String staticId;
        String causalId;

        Emotions(String staticId, String causalId) {
            this.staticId = staticId;
            this.causalId = causalId;
        }

        @Override
        public String getModelName(boolean isStatic) {
            return isStatic ? staticId : causalId;
        }
    }

    /**
     * Measurements use one name for both modes, so getModelName returns the same string whatever
     * isStatic is; for example, YAW gives HeadAngleLeftRight either way.
     */
    enum Measurements implements Classifier {
        INTEROCULAR_DISTANCE("InterOcularDistance", "InterOcularDistance"),
        YAW("HeadAngleLeftRight", "HeadAngleLeftRight"),
        ROLL("HeadAngleRoll", "HeadAngleRoll"),
        PITCH("HeadAngleUpDown", "HeadAngleUpDown");

        String staticId;
        String causalId;

        Measurements(String staticId, String causalId) {
            this.staticId = staticId;
            this.causalId = causalId;
        }

        @Override
        public String getModelName(boolean isStatic) {
            return isStatic ? staticId : causalId;
        }
    }
}
