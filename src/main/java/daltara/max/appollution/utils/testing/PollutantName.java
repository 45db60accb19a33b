/*
 * Subclass whose getTemp override serves the instance lookup; its static getStaticTemp only hides
 * the base version, so the static lookup still returns the base text.
 */
package daltara.max.appollution.utils.testing;

public class PollutantName extends PollutantNameBase{

    @Override
    protected String getTemp() {
        return "Temp";
    }    

    protected static String getStaticTemp() {
        return "TempBen";
    }

    public static String getPollutantName() {
    	return "getPollutantName";
    }
}
