package com.lf.commons.docking.monitor;

import com.lf.commons.docking.DockingUnit;

import java.awt.GridLayout;
import java.lang.management.ManagementFactory;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A docking unit showing the state of the Java runtime: heap use and live threads.
 */
public class MonitorUnit extends JPanel implements DockingUnit {

	private static final long serialVersionUID=1L;

	private final JLabel memoryLabel=new JLabel();

	private final JLabel threadLabel=new JLabel();

	/**
	 * Creates the unit.
	 */
	public MonitorUnit() {
		super(new GridLayout(2,1,4,4));
		setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
		add(memoryLabel);
		add(threadLabel);
		refresh();
	}

	/**
	 * Shows the current values.
	 */
	public void refresh() {
		Runtime runtime=Runtime.getRuntime();
		long used=(runtime.totalMemory()-runtime.freeMemory())/(1024*1024);
		long max=runtime.maxMemory()/(1024*1024);
		memoryLabel.setText("Memory: "+used+" MB of "+max+" MB");
		threadLabel.setText("Threads: "+ManagementFactory.getThreadMXBean().getThreadCount());
	}
}
