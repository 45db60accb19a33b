/*
 * Stand-in for MPAndroidChart 3.0.x (not served here): see charts/Chart.java.
 */
package com.github.mikephil.charting.highlight;

/** What a tap selected; the marker of this stand-in reads only the selected entry. */
public class Highlight {
}
