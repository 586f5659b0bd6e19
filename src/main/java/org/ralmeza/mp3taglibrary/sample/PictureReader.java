/*
 * Wraps raw image bytes in an icon shown inside a scroll pane that fills the panel, so large
 * images can be scrolled, and reports the decoded image's pixel size to callers.
 */
package org.ralmeza.mp3taglibrary.sample;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class PictureReader extends JPanel {

    private ImageIcon icon;
    private JLabel jl;
    private JScrollPane jsp;

    public PictureReader(byte[] bytes) {
        icon = new ImageIcon(bytes);
        jl = new JLabel(icon);
        jsp = new JScrollPane(jl);
        this.setLayout(new BorderLayout());
        this.add(jsp, BorderLayout.CENTER);
    }

    public int getImageWidth() {
        return this.icon.getIconWidth();
    }

    public int getImageHeight() {
        return this.icon.getIconHeight();
    }

}
