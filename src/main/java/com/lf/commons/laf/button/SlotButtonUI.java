package com.lf.commons.laf.button;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * The look of a slot button: a rounded tile in its own colors (background, foreground, shadow when pressed,
 * highlight edge, disabled background and foreground, focus ring, border). Each button has its own instance.
 */
public class SlotButtonUI extends BasicButtonUI {

	private Color backgroundColor=color("Button.background",new Color(0xEEEEEE));

	private Color foregroundColor=color("Button.foreground",Color.BLACK);

	private Color shadowColor=color("Button.shadow",Color.GRAY);

	private Color highlightColor=color("Button.highlight",Color.WHITE);

	private Color disabledBackgroundColor=color("Panel.background",new Color(0xDDDDDD));

	private Color disabledForegroundColor=color("Button.disabledText",Color.GRAY);

	private Color focusColor=color("Button.focus",new Color(0x6495ED));

	private Color borderColor=color("Button.darkShadow",Color.DARK_GRAY);

	/**
	 * Creates the UI of a button.<br><br>
	 * @param c the button
	 * @return a new UI
	 */
	public static ComponentUI createUI(JComponent c) {
		return new SlotButtonUI();
	}

	@Override
	public void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		b.setOpaque(false);
		b.setContentAreaFilled(false);
		b.setBorderPainted(false);
		b.setForeground(foregroundColor);
	}

	/**
	 * Sets the colors of a button using this UI and repaints it.<br><br>
	 * @param c the button
	 * @param background the background
	 * @param foreground the text color
	 * @param shadow the background while pressed
	 * @param highlight the upper edge
	 * @param disabledBackground the background when disabled
	 * @param disabledForeground the text color when disabled
	 * @param focus the focus ring
	 * @param border the border
	 */
	public void setColors(JComponent c,Color background,Color foreground,Color shadow,Color highlight,
			Color disabledBackground,Color disabledForeground,Color focus,Color border) {
		backgroundColor=background;
		foregroundColor=foreground;
		shadowColor=shadow;
		highlightColor=highlight;
		disabledBackgroundColor=disabledBackground;
		disabledForegroundColor=disabledForeground;
		focusColor=focus;
		borderColor=border;
		c.setForeground(foreground);
		c.repaint();
	}

	/** @return the background */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/** @return the background (same as {@link #getBackgroundColor()}) */
	public Color getActiveBackground() {
		return backgroundColor;
	}

	/** @return the text color */
	public Color getForegroundColor() {
		return foregroundColor;
	}

	/** @return the text color (same as {@link #getForegroundColor()}) */
	public Color getActiveForeground() {
		return foregroundColor;
	}

	/** @return the text color (same as {@link #getForegroundColor()}) */
	public Color getTextColor() {
		return foregroundColor;
	}

	/** @return the background while pressed */
	public Color getShadowColor() {
		return shadowColor;
	}

	/** @return the background while pressed (same as {@link #getShadowColor()}) */
	public Color getPressedColor() {
		return shadowColor;
	}

	/** @return the upper edge color */
	public Color getHighlightColor() {
		return highlightColor;
	}

	/** @return the background when disabled */
	public Color getDisabledBackgroundColor() {
		return disabledBackgroundColor;
	}

	/** @return the text color when disabled */
	public Color getDisabledForegroundColor() {
		return disabledForegroundColor;
	}

	/** @return the text color when disabled (same as {@link #getDisabledForegroundColor()}) */
	public Color getDisabledColor() {
		return disabledForegroundColor;
	}

	/** @return the focus ring color */
	public Color getFocusColor() {
		return focusColor;
	}

	/** @return the border color */
	public Color getBorderColor() {
		return borderColor;
	}

	@Override
	public void paint(Graphics g,JComponent c) {
		AbstractButton b=(AbstractButton)c;
		ButtonModel model=b.getModel();
		Graphics2D g2=(Graphics2D)g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			int w=c.getWidth()-1;
			int h=c.getHeight()-1;
			int arc=Math.min(10,Math.min(w,h)/2);
			Color fill=!model.isEnabled()? disabledBackgroundColor : (model.isArmed() && model.isPressed())? shadowColor : backgroundColor;
			if (fill!=null) {
				g2.setColor(fill);
				g2.fillRoundRect(0,0,w,h,arc,arc);
			}
			if (highlightColor!=null && model.isEnabled()) {
				g2.setColor(highlightColor);
				g2.drawLine(arc/2,1,w-arc/2,1);
			}
			if (borderColor!=null) {
				g2.setColor(borderColor);
				g2.drawRoundRect(0,0,w,h,arc,arc);
			}
			if (b.isFocusOwner() && b.isFocusPainted() && focusColor!=null) {
				g2.setColor(focusColor);
				g2.drawRoundRect(2,2,w-4,h-4,arc,arc);
			}
		}
		finally {
			g2.dispose();
		}
		super.paint(g,c);
	}

	@Override
	protected void paintText(Graphics g,AbstractButton b,Rectangle textRect,String text) {
		if (!b.getModel().isEnabled() && disabledForegroundColor!=null) {
			g.setColor(disabledForegroundColor);
			g.setFont(b.getFont());
			int mnemonicIndex=b.getDisplayedMnemonicIndex();
			javax.swing.plaf.basic.BasicGraphicsUtils.drawStringUnderlineCharAt(b,(Graphics2D)g,text,mnemonicIndex,
					textRect.x,textRect.y+g.getFontMetrics().getAscent());
			return;
		}
		super.paintText(g,b,textRect,text);
	}

	private static Color color(String key,Color def) {
		Color color=UIManager.getColor(key);
		return (color!=null)? new Color(color.getRGB(),true) : def;
	}
}
