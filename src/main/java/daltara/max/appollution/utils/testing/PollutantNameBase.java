/*
 * Maps pollutant id 15 to the text from getTemp or getStaticTemp, and every other id to an empty
 * string. The instance lookup calls the overridable getTemp. The static lookup calls
 * getStaticTemp, which static binding fixes to this class's version even when a subclass declares
 * its own.
 */
package daltara.max.appollution.utils.testing;

public class PollutantNameBase{

    public String getPolNameByPolId(int polId) {

        if (polId == 15) {
            return getTemp();
        }
        else
            return "";
    }

    public static String getStaticPolNameByPolId(int polId) {

        if (polId == 15) {
            return getStaticTemp();
        }
        else
            return "";
    }
    protected String getTemp() {
        return "Temp";
    }    
    
    protected static String getStaticTemp() {
        return "Temp";
    }
}
