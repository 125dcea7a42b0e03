package com.selnorio.swing;

import java.awt.BorderLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The viewer's status bar: cell 0 shows the message with the status icon, cell 1 the page
 * information. {@link #statusPane} is the component to lay out.
 */
public class StatusBarControl {

    /** The panel holding the status cells. */
    public static class StatusPane extends JPanel {

        private final AtStatusCell[] cells;

        StatusPane(AtStatusCell[] cells) {
            super(new BorderLayout(2, 0));
            this.cells = cells;
            // cells needs at least two entries. The first fills the free width; the second takes
            // its preferred width at the right.
            add(cells[0], BorderLayout.CENTER);
            add(cells[1], BorderLayout.EAST);
        }

        /** The cell at the index, or null where there is none. */
        public AtStatusCell getStatusCellAt(int index) {
            // Indexes 0 and 1 are the message cell and the page information cell.
            if (index < 0 || index >= cells.length) {
                return null;
            }
            return cells[index];
        }
    }

    public final StatusPane statusPane;

    private final AtStatusCell messageCell = new AtStatusCell();
    private final AtStatusCell pageInfoCell = new AtStatusCell();

    public StatusBarControl() {
        // A space keeps the cells at text height while they are empty.
        messageCell.setText(" ");
        pageInfoCell.setText(" ");
        statusPane = new StatusPane(new AtStatusCell[] {messageCell, pageInfoCell});
    }

    public void setMessage(String message) {
        messageCell.setText(message);
    }

    public void setPageInfo(String pageInfo) {
        pageInfoCell.setText(pageInfo);
    }

    public void setStatusIcon(ImageIcon icon) {
        messageCell.setIcon(icon);
    }

    /** Shows the (animated) icon and the message while a job runs. */
    public void startAnimation(ImageIcon icon, String message) {
        messageCell.setIcon(icon);
        messageCell.setText(message);
    }

    /** Replaces the running icon and message with those of the job's outcome. */
    public void stopAnimation(ImageIcon icon, String message) {
        // Same steps as startAnimation; the two differ only in what callers pass.
        messageCell.setIcon(icon);
        messageCell.setText(message);
    }
}
