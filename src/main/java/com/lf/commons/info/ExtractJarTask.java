/*
 * Asks the user for a target directory in a directory-only save dialog and extracts the listener's
 * jar into it through the frame's extractJar, with texts taken from the listener's bundle. A
 * missing directory is created; an existing one is used only after the user confirms overwriting.
 * Every outcome (cancel, success, failure, missing directory or an exception) is reported through
 * JarInfoFrame.showStatus on the frame's status label.
 */
package com.lf.commons.info;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/*
 * Lets the user choose a target directory and extracts the jar into it
 */
class ExtractJarTask implements Runnable {

  private final ExtractListener infoFrame;

  ExtractJarTask(ExtractListener invoker) {

    infoFrame = invoker;
  }

  public void run() {

    JFileChooser fc = new JFileChooser();
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fc.setMultiSelectionEnabled(false);
    fc.setDialogTitle(infoFrame.bundle().getString("JarInfo.chooser.title"));
    // Size of the not-yet-shown chooser, used only to compute a location centred on the frame.
    Dimension dim = fc.getSize();

    fc.setLocation(JarInfoFrame.centeredPoint(infoFrame.frame(), dim.width, dim.height));
    int rc = fc.showSaveDialog(infoFrame.frame());
    if (rc != JFileChooser.APPROVE_OPTION) { // nicht abgespeichert! => cancel
      // Cancellation passes null as the status flag, unlike the TRUE/FALSE passed for extraction
      // outcomes.
      JarInfoFrame.showStatus(
          JarInfoFrame.statusLabel(infoFrame.frame()),
          infoFrame.bundle().getString("JarInfo.extract.cancelled"),
          null,
          10000);
      return;
    }

    File targetDir = fc.getSelectedFile();
    try {
      if (!targetDir.exists()) {
        targetDir.mkdir(); // create it
      } else { // ask whether the existing directory may be overwritten
        String[] options = new String[]{infoFrame.bundle().getString("JarInfo.override.ok"), infoFrame.bundle().getString("JarInfo.override.cancel")};
        // The cancel label, options[1], is the default button, and closing the dialog returns -1,
        // so only an explicit choice of the first option goes on to overwrite.
        rc = JOptionPane.showOptionDialog(infoFrame.frame(), infoFrame.bundle().getString("JarInfo.override.msg"), infoFrame.bundle().getString("JarInfo.override.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
        if (rc != 0) { // no => cancel
          JarInfoFrame.showStatus(
              JarInfoFrame.statusLabel(infoFrame.frame()),
              infoFrame.bundle().getString("JarInfo.extract.cancelled"),
              null,
              10000);
          return;
        }
      }

      // Checked again because mkdir reports failure only through its return value; if the
      // directory still does not exist, the nodir status is shown instead of extracting.
      if (targetDir.exists()) {
        boolean success = infoFrame.frame()
            .extractJar(
            new File(infoFrame.jarPath()),
            targetDir,
            infoFrame.bundle()
        );
        if (success) {
          JarInfoFrame.showStatus(
              JarInfoFrame.statusLabel(infoFrame.frame()),
              infoFrame.bundle().getString("JarInfo.extract.success"),
              Boolean.TRUE,
              10000);
        } else {
          JarInfoFrame.showStatus(
              JarInfoFrame.statusLabel(infoFrame.frame()),
              infoFrame.bundle().getString("JarInfo.extract.error"),
              Boolean.FALSE,
              10000);
        }
      } else {
        JarInfoFrame.showStatus(
            JarInfoFrame.statusLabel(infoFrame.frame()),
            infoFrame.bundle().getString("JarInfo.extract.nodir"),
            Boolean.FALSE,
            10000);
      }
    } catch (Exception ex) {
      // Exceptions from creating the directory, the dialogs or the extraction all end here and
      // show the generic extraction error.
      JarInfoFrame.showStatus(
          JarInfoFrame.statusLabel(infoFrame.frame()),
          infoFrame.bundle().getString("JarInfo.extract.error"),
          Boolean.FALSE,
          10000);
    }
  }
}
