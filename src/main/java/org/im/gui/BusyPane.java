/*
 * Blocks mouse input while it is visible. It shows a wait cursor and consumes clicks, presses,
 * releases, entries and exits, so it can be laid over a window while work runs.
 */
package org.im.gui;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * This class is intended for locking out the user interface
 */
public class BusyPane extends JComponent
{

    public BusyPane()
    {
        super();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Registering any mouse listener makes Swing deliver mouse events over this component to
        // it, rather than to the components beneath it.
        addMouseListener(new MouseListener()
        {
            public void mouseClicked(MouseEvent e)
            {
            	if (BusyPane.this.isVisible())
                    e.consume();
            }

            public void mousePressed(MouseEvent e)
            {
            	if (BusyPane.this.isVisible())
                    e.consume();
            }

            public void mouseReleased(MouseEvent e)
            {
            	if (BusyPane.this.isVisible())
                e.consume();
            }

            public void mouseEntered(MouseEvent e)
            {
            	if (BusyPane.this.isVisible())
                    e.consume();
            }

            public void mouseExited(MouseEvent e)
            {
            	if (BusyPane.this.isVisible())
                    e.consume();
            }
        });
    }

}
