package com.lf.commons.info;

import java.util.ResourceBundle;

/** What an {@link ExtractJarTask} needs of its invoker: the window, the jar's path and the texts.
 * @param frame the window that asked for the extraction
 * @param jarPath the fully qualified path of the jar file
 * @param bundle the texts of the window
 */
record ExtractListener(JarInfoFrame frame, String jarPath, ResourceBundle bundle)
{
}
