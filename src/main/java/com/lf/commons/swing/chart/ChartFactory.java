package com.lf.commons.swing.chart;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import org.knowm.xchart.BitmapEncoder;
import org.knowm.xchart.XYChart;
import org.knowm.xchart.XYChartBuilder;
import org.knowm.xchart.XYSeries;

/**
 * Creates XY charts (XChart), adds colored series to them and renders them as images.
 */
public class ChartFactory {

	/** The initial width of a chart. */
	public static final int WIDTH=800;

	/** The initial height of a chart. */
	public static final int HEIGHT=600;

	private ChartFactory() {
	}

	/**
	 * Creates an empty XY chart.<br><br>
	 * @param title the title
	 * @param xAxisTitle the title of the X axis
	 * @param yAxisTitle the title of the Y axis
	 * @return the chart
	 */
	public static XYChart createChart(String title,String xAxisTitle,String yAxisTitle) {
		return new XYChartBuilder().width(WIDTH).height(HEIGHT).title(title).xAxisTitle(xAxisTitle).yAxisTitle(yAxisTitle).build();
	}

	/**
	 * Adds a series of numbers.<br><br>
	 * @param chart the chart
	 * @param name the name of the series (unique in the chart)
	 * @param x the X values
	 * @param y the Y values
	 * @param color the color of its line and markers, or null for the chart's own
	 * @return the series
	 */
	public static XYSeries addSeries(XYChart chart,String name,double[] x,double[] y,Color color) {
		return color(chart.addSeries(name,x,y),color);
	}

	/**
	 * Adds a series of X values (numbers or dates) and Y numbers.<br><br>
	 * @param chart the chart
	 * @param name the name of the series (unique in the chart)
	 * @param color the color of its line and markers, or null for the chart's own
	 * @param x the X values
	 * @param y the Y values (numbers)
	 * @return the series
	 */
	@SuppressWarnings("unchecked")
	public static XYSeries addSeries(XYChart chart,String name,Color color,List<?> x,List<?> y) {
		return color(chart.addSeries(name,x,(List<? extends Number>)y),color);
	}

	/**
	 * Renders a chart at its size.<br><br>
	 * @param chart the chart
	 * @return the image
	 */
	public static BufferedImage toImage(XYChart chart) {
		return BitmapEncoder.getBufferedImage(chart);
	}

	private static XYSeries color(XYSeries series,Color color) {
		if (color!=null) {
			series.setLineColor(color);
			series.setMarkerColor(color);
		}
		return series;
	}
}
