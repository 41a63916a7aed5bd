/*
 * Turns a yardline counted from the offense's goal line into display text that names the half it
 * lies in.
 */
package football.util.text.format;

/**
 * Names a yardline for display by the side of the field it is on.
 */
public final class YardlineTextFormatter {

    private YardlineTextFormatter() {
    }

    /**
     * @param yardline yards from the offense's own goal line
     * @return "OFF 20" in the offense's half, "DEF 35" in the defense's half, or the midfield yardline alone
     */
    public static String format(int yardline, int fieldSize, String offenseAcronym, String defenseAcronym) {
        // Example with fieldSize 100: half is 50, so 20 gives "OFF 20", 65 gives "DEF 35" (100 −
        // 65), and 50 gives "50".
        int half = fieldSize / 2;
        if (yardline < half) {
            return offenseAcronym + " " + yardline;
        }
        if (yardline > half) {
            return defenseAcronym + " " + (fieldSize - yardline);
        }
        return String.valueOf(half);
    }
}
