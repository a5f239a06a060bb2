/*
 * Runnable that has the owning frame rebuild its tree under rootNode from the given entries,
 * expanding it only when setting JAVAINFO_ENTRIES_EXPAND_TREE is exactly "true" (default "false").
 */
package com.lf.commons.info;

import java.util.Vector;

class ExpandTreeTask implements Runnable {

  private final Vector entries;
  private final JarInfoFrame owner;

  ExpandTreeTask(JarInfoFrame infoFrame, Vector entries) {
    owner = infoFrame;
    this.entries = entries;
  }

  public void run() {

    boolean expandTree = owner.jarInfo.settings.getProperty("JAVAINFO_ENTRIES_EXPAND_TREE", "false").equals("true");
    owner.buildTree(owner.rootNode, entries, expandTree);
  }
}
