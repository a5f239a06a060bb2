package com.lf.commons.ui.chart;

import com.lf.commons.swing.chart.ChartFactory;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import org.knowm.xchart.XYChart;
import org.knowm.xchart.XYSeries;

/**
 * The chart operations of {@link ChartFactory} under the names some callers use.
 */
public class ChartUtil {

	private ChartUtil() {
	}

	/**
	 * Same as {@link ChartFactory#createChart(String, String, String)}.<br><br>
	 * @param title the title
	 * @param xAxisTitle the title of the X axis
	 * @param yAxisTitle the title of the Y axis
	 * @return the chart
	 */
	public static XYChart createChart(String title,String xAxisTitle,String yAxisTitle) {
		return ChartFactory.createChart(title,xAxisTitle,yAxisTitle);
	}

	/**
	 * Same as {@link ChartFactory#addSeries(XYChart, String, Color, List, List)}.<br><br>
	 * @param chart the chart
	 * @param name the name of the series
	 * @param color the color, or null
	 * @param x the X values (numbers or dates)
	 * @param y the Y values
	 * @return the series
	 */
	public static XYSeries addSeries(XYChart chart,String name,Color color,List<?> x,List<?> y) {
		return ChartFactory.addSeries(chart,name,color,x,y);
	}

	/**
	 * Same as {@link ChartFactory#toImage(XYChart)}.<br><br>
	 * @param chart the chart
	 * @return the image
	 */
	public static BufferedImage toImage(XYChart chart) {
		return ChartFactory.toImage(chart);
	}
}
