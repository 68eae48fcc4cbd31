/*
 * Contract for showing, captioning, updating and hiding a running process's progress.
 */
package org.im.gui;

public interface ProcessTracker
{
     public void startProcess();
     public void stopProcess();
     public void setTitle(String title);
     public void showProcessInfo(String processInfo);
}
