/*
 * Stand-in for MPAndroidChart 3.0.x (not served here): see charts/Chart.java.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
