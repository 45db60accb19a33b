package daltara.max.apiadapter.models;

/**
 * The texts of a pollutant in one language.
 */
public class PollutantLocalInfo {
    private String units;

    public String getUnits() {
        return units;
    }
}
