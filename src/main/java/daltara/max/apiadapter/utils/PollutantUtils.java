package daltara.max.apiadapter.utils;

/**
 * Pollutant id facts. 321 is the air-quality index; the other index ids share its descriptions.
 */
public class PollutantUtils {
    public static boolean isIndexPollutant(int polId) {
        switch (polId) {
            case 321:
            case 61:
            case 62:
            case 69:
            case 75:
            case 910:
            case 911:
                return true;
            default:
                return false;
        }
    }
}
