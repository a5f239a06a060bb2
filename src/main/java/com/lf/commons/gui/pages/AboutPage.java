package com.lf.commons.gui.pages;

/**
 * Marks the page of a status dialog that shows the "about" information of the application
 * (select it with <code>StatusDialog.selectPage(AboutPage.class.getName())</code>).<br><br>
 */
public interface AboutPage {
}
