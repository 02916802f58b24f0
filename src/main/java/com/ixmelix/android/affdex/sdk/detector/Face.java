/*
 * Holds one detected face's results for a frame: landmark points, an id, and five groups of
 * scores. Each score group keeps a float array sized to its matching Classifiers enum and indexed
 * by ordinal. The detector fills these arrays through package-private setScore calls, and callers
 * read them through named getters. Appearance scores arrive as numeric codes and are decoded into
 * the GENDER, GLASSES, AGE and ETHNICITY enums, while the dominant emoji score is decoded into an
 * EMOJI by code point. Until setScore runs for a slot, that slot reads as 0, the default for a new
 * float array.
 */
package com.ixmelix.android.affdex.sdk.detector;

import android.graphics.PointF;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Class representing a detected face and all the metrics that have been computed for it, regarding this face, in the last processed frame.
 */
public class Face {
    /**
     * Null until setFacePoints is called; getFacePoints returns this stored reference itself, so
     * every caller shares one array.
     */
    private PointF[] facePoints = null;
    /**
     * Reads as 0 until setId is called.
     */
    private int faceId;

    /**
     * Holds all the emotion metrics. See {@link Emotions} for more details. Access like: face.emotions.getJoy()
     */
    public final Emotions emotions = new Emotions();
    /**
     * Holds all the emoji metrics. See {@link Emojis} for more details. Access like: face.emojis.getDominantEmoji()
     */
    public final Emojis emojis = new Emojis();
    /**
     * Holds all the expression metrics. See {@link Expressions} for more details. Access like: face.expressions.getBrowFurrow()
     */
    public final Expressions expressions = new Expressions();
    /**
     * Holds the orientation metrics. See {@link Measurements} for more details. Access like: face.measurements.getInterocularDistance()
     */
    public final Measurements measurements = new Measurements();

    /**
     * Holds all the appearance metrics. See {@link Appearance} for more details. Access like: face.appearance.getGender()
     */
    public final Appearance appearance = new Appearance();

    /**
     * Returns an array of points describing the locations of facial features
     *
     * @return array of facial landmark points
     */
    public PointF[] getFacePoints() {
        return facePoints;
    }

    /**
     * Set the facial points for this face
     * @param facePoints -- array of facial landmark points
     */
    void  setFacePoints(PointF[] facePoints) {
        this.facePoints = facePoints;
    }

    /**
     * A unique ID for the face
     *
     * @return id
     */
    public int getId() {
        return faceId;
    }

    /**
     * Set the id for this face.  The id is a unique identifier for the face
     * @param id -- unique identifier for this face
     */
    public void setId(int id) {
        this.faceId = id;
    }


    /**
     * Non-static, so an instance exists only inside a Face; each getter reads the slot at its
     * Classifiers.Emotions constant's ordinal.
     */
    public class Emotions {
        /**
         * Package-visible so FirehoseAgent can serialize the whole array; index i holds the score
         * for Classifiers.Emotions.values()[i].
         */
        float[] scores;

        Emotions() {
            this.scores = new float[Classifiers.Emotions.values().length];
        }

        /**
         * Overwrites the slot for key, so a second call for the same key replaces the first value.
         */
        void setScore(Classifiers.Emotions key, float val) {
            scores[key.ordinal()] = val;
        }

        public float getAnger() {
            return scores[Classifiers.Emotions.ANGER.ordinal()];
        }

        public float getContempt() {
            return scores[Classifiers.Emotions.CONTEMPT.ordinal()];
        }

        public float getDisgust() {
            return scores[Classifiers.Emotions.DISGUST.ordinal()];
        }

        public float getEngagement() {
            return scores[Classifiers.Emotions.ENGAGEMENT.ordinal()];
        }

        public float getFear() {
            return scores[Classifiers.Emotions.FEAR.ordinal()];
        }

        public float getJoy() {
            return scores[Classifiers.Emotions.JOY.ordinal()];
        }

        public float getSadness() {
            return scores[Classifiers.Emotions.SADNESS.ordinal()];
        }

        public float getSurprise() {
            return scores[Classifiers.Emotions.SURPRISE.ordinal()];
        }

        public float getValence() {
            return scores[Classifiers.Emotions.VALENCE.ordinal()];
        }

    }

    /**
     * Uses the same ordinal-indexed layout as Emotions, except that the DOMINANT slot holds an
     * emoji code point stored as a float rather than a score.
     */
    public class Emojis {
        float[] scores;

        Emojis() {
            this.scores = new float[Classifiers.Emojis.values().length];
        }

        void setScore(Classifiers.Emojis key, float val) {
            scores[key.ordinal()] = val;
        }

        /**
         * Returns the value of the dominant emoji detected in the frame.
         * @return EMOJI
         */
        public EMOJI getDominantEmoji() {
            // Decodes the DOMINANT slot through EMOJI.fromValue; the default 0, or any number
            // without a matching constant, gives UNKNOWN.
            return EMOJI.fromValue(scores[Classifiers.Emojis.DOMINANT.ordinal()]);
        }

        /**
         * Returns the undecoded number behind getDominantEmoji.
         */
        public float getDominant() {
            return scores[Classifiers.Emojis.DOMINANT.ordinal()];
        }

        public float getRelaxed() {
            return scores[Classifiers.Emojis.RELAXED.ordinal()];
        }

        public float getSmiley() {
            return scores[Classifiers.Emojis.SMILEY.ordinal()];
        }

        public float getLaughing() {
            return scores[Classifiers.Emojis.LAUGHING.ordinal()];
        }

        public float getKissing() {
            return scores[Classifiers.Emojis.KISSING.ordinal()];
        }

        public float getDisappointed() {
            return scores[Classifiers.Emojis.DISAPPOINTED.ordinal()];
        }

        public float getRage() {
            return scores[Classifiers.Emojis.RAGE.ordinal()];
        }

        public float getSmirk() {
            return scores[Classifiers.Emojis.SMIRK.ordinal()];
        }

        public float getWink() {
            return scores[Classifiers.Emojis.WINK.ordinal()];
        }

        public float getStuckOutTongueWinkingEye() {
            return scores[Classifiers.Emojis.STUCK_OUT_TONGUE_WINKING_EYE.ordinal()];
        }

        public float getStuckOutTongue() {
            return scores[Classifiers.Emojis.STUCK_OUT_TONGUE.ordinal()];
        }

        public float getFlushed() {
            return scores[Classifiers.Emojis.FLUSHED.ordinal()];
        }

        public float getScream() {
            return scores[Classifiers.Emojis.SCREAM.ordinal()];
        }



    }

    /**
     * Each constant carries a Unicode code point; fromValue maps a number back to its constant,
     * with UNKNOWN as the fallback.
     */
    public enum EMOJI {

        RELAXED(0x263A),
        SMILEY(0x1F603),
        LAUGHING(0x1F606),
        KISSING(0x1F617),
        DISAPPOINTED(0x1F61E),
        RAGE(0x1F621),
        SMIRK(0x1F60F),
        WINK(0x1F609),
        STUCK_OUT_TONGUE_WINKING_EYE(0x1F61C),
        STUCK_OUT_TONGUE(0x1F61B),
        FLUSHED(0x1F633),
        SCREAM(0x1F631),

        UNKNOWN(0x1F610) ;

        private int value;

        private EMOJI(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getUnicode() {
            // Character.toChars yields one char for a code point up to 0xFFFF and a surrogate pair
            // above it, so RELAXED gives a one-char String and SMILEY a two-char String.
            return new String(Character.toChars(getValue()));
        }

        public String getShortcode() {
            return ":" + this.name().toLowerCase(Locale.US) + ":";
        }

        static EMOJI fromValue(float emojicode) throws IllegalArgumentException {


            // intValue truncates toward zero, so 128515.7f becomes 128515, which is 0x1F603 and
            // returns SMILEY; NaN converts to 0 and falls through to UNKNOWN. Floats represent
            // every integer in this range exactly, so whole-number inputs match their case.
            switch(Float.valueOf(emojicode).intValue()) {


                case 0x263A: return RELAXED;
                case 0x1F603:return SMILEY;
                case 0x1F606:return LAUGHING;
                case 0x1F617:return KISSING;
                case 0x1F61E:return DISAPPOINTED;
                case 0x1F621:return RAGE;
                case 0x1F60F:return SMIRK;
                case 0x1F609:return WINK;
                case 0x1F61C:return STUCK_OUT_TONGUE_WINKING_EYE;
                case 0x1F61B:return STUCK_OUT_TONGUE;
                case 0x1F633:return FLUSHED;
                case 0x1F631:return SCREAM;

                // Any number without a case lands here, including UNKNOWN's own code point, which
                // still returns UNKNOWN.
                default: return UNKNOWN;
            }


        }
    }


    /**
     * Uses the same ordinal-indexed layout as Emotions, keyed by Classifiers.Expressions.
     */
    public class Expressions {
        float[] scores;

        Expressions() {
            this.scores = new float[Classifiers.Expressions.values().length];
        }

        void setScore(Classifiers.Expressions key, float val) {
            scores[key.ordinal()] = val;
        }

        public float getAttention() {
            return scores[Classifiers.Expressions.ATTENTION.ordinal()];
        }

        public float getBrowFurrow() {
            return scores[Classifiers.Expressions.BROW_FURROW.ordinal()];
        }

        public float getBrowRaise() {
            return scores[Classifiers.Expressions.BROW_RAISE.ordinal()];
        }

        public float getCheekRaise() {
            return scores[Classifiers.Expressions.CHEEK_RAISE.ordinal()];
        }

        public float getChinRaise() {
            return scores[Classifiers.Expressions.CHIN_RAISE.ordinal()];
        }

        public float getDimpler() {
            return scores[Classifiers.Expressions.DIMPLER.ordinal()];
        }

        public float getEyeClosure() {
            return scores[Classifiers.Expressions.EYE_CLOSURE.ordinal()];
        }

        public float getEyeWiden() {
            return scores[Classifiers.Expressions.EYE_WIDEN.ordinal()];
        }

        public float getInnerBrowRaise() {
            return scores[Classifiers.Expressions.INNER_BROW_RAISE.ordinal()];
        }

        public float getJawDrop() {
            return scores[Classifiers.Expressions.JAW_DROP.ordinal()];
        }

        public float getLidTighten() {
            return scores[Classifiers.Expressions.LID_TIGHTEN.ordinal()];
        }

        public float getLipCornerDepressor() {
            return scores[Classifiers.Expressions.LIP_CORNER_DEPRESSOR.ordinal()];
        }

        public float getLipPress() {
            return scores[Classifiers.Expressions.LIP_PRESS.ordinal()];
        }

        public float getLipPucker() {
            return scores[Classifiers.Expressions.LIP_PUCKER.ordinal()];
        }

        public float getLipStretch() {
            return scores[Classifiers.Expressions.LIP_STRETCH.ordinal()];
        }

        public float getLipSuck() {
            return scores[Classifiers.Expressions.LIP_SUCK.ordinal()];
        }

        public float getMouthOpen() {
            return scores[Classifiers.Expressions.MOUTH_OPEN.ordinal()];
        }

        public float getNoseWrinkle() {
            return scores[Classifiers.Expressions.NOSE_WRINKLE.ordinal()];
        }

        public float getSmile() {
            return scores[Classifiers.Expressions.SMILE.ordinal()];
        }

        public float getSmirk() {
            return scores[Classifiers.Expressions.SMIRK.ordinal()];
        }

        public float getUpperLipRaise() {
            return scores[Classifiers.Expressions.UPPER_LIP_RAISE.ordinal()];
        }
    }


    /**
     * Besides its own getters, it owns an Orientation view that reads yaw, roll and pitch from the
     * same scores array, so values written by setScore show through orientation at once.
     */
    public class Measurements {

        public Orientation orientation;

        Measurements() {
            this.scores = new float[Classifiers.Measurements.values().length];
            // Orientation is created after scores is assigned; it keeps no copy and reads the
            // enclosing Measurements' scores on every call.
            this.orientation = new Orientation();
        }


        public class Orientation {

            public float getYaw() {
                return scores[Classifiers.Measurements.YAW.ordinal()];
            }

            public float getRoll() {
                return scores[Classifiers.Measurements.ROLL.ordinal()];
            }

            public float getPitch() {
                return scores[Classifiers.Measurements.PITCH.ordinal()];
            }
        }

        float[] scores;

        void setScore(Classifiers.Measurements key, float val) {
            scores[key.ordinal()] = val;
        }

        /**
         * Returns the inter-ocular distance of the detected face (the distance between the detected left and right eye)
         *
         * @return float
         */
        public float getInterocularDistance() {
            return scores[Classifiers.Measurements.INTEROCULAR_DISTANCE.ordinal()];
        }

        /**
         * Returns the score for the specified face metric
         * @param m
         * @return float the metric value
         */
        public float getScore(Classifiers.Measurements m) {
            // Gives generic access by any Classifiers.Measurements constant and reads the same
            // slot the named getters use.
            return scores[m.ordinal()];
        }



    }

    public static enum GENDER {
        UNKNOWN,
        FEMALE,
        MALE
    }

    public static enum GLASSES {
        YES,
        NO
    }

    /**
     * Each age bracket carries the numeric code that the appearance score uses, stored as a float
     * so that it can key a lookup by exact value.
     */
    public static enum AGE {

        AGE_UNKNOWN   (0),
        AGE_UNDER_18  (1),
        AGE_18_24     (2),
        AGE_25_34     (3),
        AGE_35_44     (4),
        AGE_45_54     (5),
        AGE_55_64     (6),
        AGE_65_PLUS   (7);

        /**
         * Filled once by the static block after every constant exists; keys are boxed Floats, so a
         * lookup succeeds only on an exact match.
         */
        private static Map<Float, AGE> ageByValue = new HashMap<Float, AGE>();

        final float value;

        static {
            for(AGE age: values()) {
                ageByValue.put(age.value, age);
            }
        }

        /**
         * NaN becomes AGE_UNKNOWN before the map is consulted. For example, 3.0f gives AGE_25_34,
         * while a value outside the listed codes, such as 2.5f, finds no key, and HashMap.get
         * returns null.
         */
        static AGE fromValue(float value) {
            if (Float.isNaN(value)) {
                return AGE_UNKNOWN;
            }
            return ageByValue.get(value);
        }

        private AGE(float value) {
            this.value = value;

        }

    }

    public static enum ETHNICITY {

        UNKNOWN        (0),
        CAUCASIAN      (1),
        BLACK_AFRICAN  (2),
        SOUTH_ASIAN    (3),
        EAST_ASIAN     (4),
        HISPANIC       (5),

        ;

        private static Map<Float, ETHNICITY> ethnicityByValue = new HashMap<Float, ETHNICITY>();

        final float value;

        static {
            for(ETHNICITY ethnicity: values()) {
                ethnicityByValue.put(ethnicity.value, ethnicity);
            }
        }

        static ETHNICITY fromValue(float value) {
            // Code 6 has no constant of its own and is folded into UNKNOWN together with NaN. Any
            // other unlisted value, such as 7, finds no key, and get returns null.
            if (Float.isNaN(value) || value == 6) {
                return UNKNOWN;
            }
            return ethnicityByValue.get(value);
        }

        private ETHNICITY(float value) {
            this.value = value;
        }


    }

    /**
     * Unlike the other groups it is static, but its private constructor still lets only code
     * inside Face create one; raw codes are stored as they arrive and decoded on each getter call.
     */
    public static class Appearance {
        float[] scores;

        private Appearance() {
            this.scores = new float[Classifiers.Appearance.values().length];
        }

        void setScore(Classifiers.Appearance key, float val) {
            scores[key.ordinal()] = val;
        }

        private float getRawScore(Classifiers.Appearance key) {
            return scores[key.ordinal()];
        }

        public GENDER getGender() {
            float score = getRawScore(Classifiers.Appearance.GENDER);

            // log scores that are not one of the expected discrete values
            if (!Float.isNaN(score) &&
                    score != 0 &&
                    score != 1 &&
                    score != 2)
            {
                Log.d("getGender", "score=" + Float.toString(score));
            }

            // Bands of plus or minus 0.02 around the codes 2, 1 and 0 give FEMALE, MALE and
            // UNKNOWN. For example, 1.99 is logged above yet still gives FEMALE, and 1.01 gives
            // MALE. A value such as 0.5 matches no band, so it is logged and stays UNKNOWN.
            GENDER gender = GENDER.UNKNOWN;
            if (Float.isNaN(score)) {
                gender = GENDER.UNKNOWN;
            }
            else if (score >= (2 - 0.02f) && score <= (2 + 0.02f)) {
                gender = GENDER.FEMALE;
            }
            else if (score >= (1 - 0.02f) && score <= (1 + 0.02f)) {
                gender = GENDER.MALE;
            }
            else if (score >= (0 - 0.02f) && score <= (0 + 0.02f)) {
                gender = GENDER.UNKNOWN;
            }

            return gender;
        }

        public GLASSES getGlasses() {
            float score = getRawScore(Classifiers.Appearance.GLASSES);
            // NaN counts as NO; otherwise the score is compared with 80, so 80 gives YES and 79.9
            // gives NO.
            return Float.isNaN(score) ? GLASSES.NO : score >= 80 ? GLASSES.YES : GLASSES.NO;
        }

        public AGE getAge() {
            // Passes the raw code straight to AGE.fromValue, so the result follows that method's
            // NaN and lookup rules.
            return AGE.fromValue(getRawScore(Classifiers.Appearance.AGE));
        }

        public ETHNICITY getEthnicity() {
            return ETHNICITY.fromValue(getRawScore(Classifiers.Appearance.ETHNICITY));
        }


    }

}
