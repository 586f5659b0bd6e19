/*
 * Builds a fixed-size Swing window for viewing and editing the tags of one MP3 file at a time. The
 * constructor lays out label and field rows plus buttons, and a single actionPerformed dispatches
 * every button by its event source. Opening a file creates an MP3Metadata, copies its values into
 * the fields through loadMetadata, and flips the shared opening flag through openSwitcher, which
 * enables the editing buttons; closing reverses this and clears the fields. Writing copies the
 * fields back into the metadata and reloads them on success, while the cover buttons go through an
 * image chooser or open a separate preview window.
 */
package org.ralmeza.mp3taglibrary.sample;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.ralmeza.mp3taglibrary.MP3File;
import org.ralmeza.mp3taglibrary.MP3Metadata;

public class SampleGUI extends JFrame implements ActionListener {

    /**
     * The constructor shows the window itself, so creating the frame is all that is needed here.
     */
    public static void main(String[] args) {
        new SampleGUI();
    }

    /**
     * Non-null only between a successful open and the next close; the buttons that dereference it
     * are enabled only while a file is open.
     */
    private MP3Metadata mp3Metadata;
    private final int frameWidth = 600;
    private final int frameHeight = 600;
    /**
     * Subtracted from frameWidth for every row width, so the 600-pixel frame gives 550-pixel rows.
     */
    private final int margin = 50;
    private final JLabel jlPath = new JLabel("檔案路徑：");
    private final JLabel jlTitle = new JLabel("音樂標題：");
    private final JLabel jlArtist = new JLabel("音樂表演者：");
    private final JLabel jlAlbum = new JLabel("音樂專輯：");
    private final JLabel jlYear = new JLabel("音樂年份：");
    private final JLabel jlTrack = new JLabel("音樂軌道：");
    private final JLabel jlComment = new JLabel("音樂備註：");
    private final JLabel jlGenre = new JLabel("音樂類型：");
    private final JLabel jlLyrics = new JLabel("非同步歌詞：");
    private final JTextField jtfPath = new JTextField();
    private final JTextField jtfTitle = new JTextField();
    private final JTextField jtfArtist = new JTextField();
    private final JTextField jtfAlbum = new JTextField();
    private final JTextField jtfYear = new JTextField();
    private final JTextField jtfTrack = new JTextField();
    private final JTextField jtfGenre = new JTextField();
    private final JTextArea jtaComment = new JTextArea();
    private final JTextArea jtaLyrics = new JTextArea();
    private final JPanel jpContent = new JPanel();
    private final JPanel jpPath = new JPanel();
    private final JPanel jpTitle = new JPanel();
    private final JPanel jpArtist = new JPanel();
    private final JPanel jpAlbum = new JPanel();
    private final JPanel jpYear = new JPanel();
    private final JPanel jpTrack = new JPanel();
    private final JPanel jpComment = new JPanel();
    private final JPanel jpGenre = new JPanel();
    private final JPanel jpLyrics = new JPanel();
    private final JButton jbPath = new JButton("瀏覽檔案");
    private final JButton jbOpen = new JButton("開啟檔案");
    private final JButton jbShowCoverFront = new JButton("查看封面");
    private final JButton jbSetCoverFront = new JButton("設定封面");
    private final JButton jbShowCoverBack = new JButton("查看封底");
    private final JButton jbSetCoverBack = new JButton("設定封底");
    private final JButton jbWrite = new JButton("寫入標籤");
    private final JButton jbRemove = new JButton("移除標籤");
    /**
     * Scrolls jpContent, whose preferred height is larger than the frame's.
     */
    private final JScrollPane jspContent = new JScrollPane(jpContent);
    private final JScrollPane jspComment = new JScrollPane(jtaComment);
    private final JScrollPane jspLyrics = new JScrollPane(jtaLyrics);
    /**
     * The MP3 chooser and the image chooser are separate objects, so each keeps its own filter and
     * title.
     */
    private final JFileChooser jfc = new JFileChooser();
    private final JFileChooser jfcImage = new JFileChooser();
    private final Container cp;
    /**
     * True while a file is open; only openSwitcher changes it, and the jbOpen handler reads it to
     * decide between opening and closing.
     */
    private boolean opening = false;

    public SampleGUI() {
        super();
        this.cp = getContentPane();
        this.setTitle("MP3 音樂標籤編輯器(MP3 Tag Library應用範例)");
        this.setSize(frameWidth, frameHeight);
        this.setLocationRelativeTo(null);
        this.setResizable(false);
        // Closing is left to the listener below, which closes any open MP3File before the process
        // exits.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (mp3Metadata != null) {
                    mp3Metadata.getMP3File().close();
                }
                System.exit(0);
            }
        });

        this.jpContent.setLayout(new FlowLayout(FlowLayout.CENTER));
        // A content height of 750 exceeds the 600-pixel window, so jspContent shows a vertical
        // scroll bar to reach the lower rows.
        this.jpContent.setPreferredSize(new Dimension(frameWidth - margin, 750));

        final Dimension labelSize = new Dimension(100, 30);
        // With 100-pixel labels, fields are 600 - 50 - 100 = 450 wide, so a label and its field
        // fill one 550-pixel row; buttons span the full 550, and text areas are 450 by 50.
        final Dimension fieldSize = new Dimension(frameWidth - margin - labelSize.width, labelSize.height);
        final Dimension buttonSize = new Dimension(frameWidth - margin, labelSize.height);
        final Dimension areaSize = new Dimension(fieldSize.width, 50);

        // All buttons share this frame as their listener, and actionPerformed tells them apart by
        // event source.
        this.jbPath.addActionListener(this);
        this.jbOpen.addActionListener(this);
        this.jbShowCoverFront.addActionListener(this);
        this.jbShowCoverBack.addActionListener(this);
        this.jbSetCoverFront.addActionListener(this);
        this.jbSetCoverBack.addActionListener(this);
        this.jbWrite.addActionListener(this);
        this.jbRemove.addActionListener(this);

        this.jbPath.setPreferredSize(buttonSize);
        this.jbOpen.setPreferredSize(buttonSize);
        this.jlPath.setPreferredSize(labelSize);
        this.jtfPath.setPreferredSize(fieldSize);
        this.jlTitle.setPreferredSize(labelSize);
        this.jtfTitle.setPreferredSize(fieldSize);
        this.jlArtist.setPreferredSize(labelSize);
        this.jtfArtist.setPreferredSize(fieldSize);
        this.jlAlbum.setPreferredSize(labelSize);
        this.jtfAlbum.setPreferredSize(fieldSize);
        this.jlYear.setPreferredSize(labelSize);
        this.jtfYear.setPreferredSize(fieldSize);
        this.jlTrack.setPreferredSize(labelSize);
        this.jtfTrack.setPreferredSize(fieldSize);
        this.jlGenre.setPreferredSize(labelSize);
        this.jtfGenre.setPreferredSize(fieldSize);
        this.jlComment.setPreferredSize(labelSize);
        this.jspComment.setPreferredSize(areaSize);
        this.jlLyrics.setPreferredSize(labelSize);
        this.jspLyrics.setPreferredSize(areaSize);
        this.jbShowCoverFront.setPreferredSize(buttonSize);
        this.jbShowCoverBack.setPreferredSize(buttonSize);
        this.jbSetCoverFront.setPreferredSize(buttonSize);
        this.jbSetCoverBack.setPreferredSize(buttonSize);
        this.jbWrite.setPreferredSize(buttonSize);
        this.jbRemove.setPreferredSize(buttonSize);

        // Each row panel pairs a label with its input, so the label and the input stay together on
        // one line.
        this.jpPath.add(jlPath);
        this.jpPath.add(jtfPath);
        this.jpTitle.add(jlTitle);
        this.jpTitle.add(jtfTitle);
        this.jpArtist.add(jlArtist);
        this.jpArtist.add(jtfArtist);
        this.jpAlbum.add(jlAlbum);
        this.jpAlbum.add(jtfAlbum);
        this.jpYear.add(jlYear);
        this.jpYear.add(jtfYear);
        this.jpTrack.add(jlTrack);
        this.jpTrack.add(jtfTrack);
        this.jpGenre.add(jlGenre);
        this.jpGenre.add(jtfGenre);
        this.jpComment.add(jlComment);
        this.jpComment.add(jspComment);
        this.jpLyrics.add(jlLyrics);
        this.jpLyrics.add(jspLyrics);

        // The order of these adds fixes the top-to-bottom order of rows in the centered
        // FlowLayout.
        this.jpContent.add(jpPath);
        this.jpContent.add(jbPath);
        this.jpContent.add(jbOpen);
        this.jpContent.add(jpTitle);
        this.jpContent.add(jpArtist);
        this.jpContent.add(jpAlbum);
        this.jpContent.add(jpYear);
        this.jpContent.add(jpTrack);
        this.jpContent.add(jpGenre);
        this.jpContent.add(jpComment);
        this.jpContent.add(jpLyrics);
        this.jpContent.add(jbShowCoverFront);
        this.jpContent.add(jbSetCoverFront);
        this.jpContent.add(jbShowCoverBack);
        this.jpContent.add(jbSetCoverBack);
        this.jpContent.add(jbWrite);
        this.jpContent.add(jbRemove);

        this.cp.add(jspContent);

        this.setVisible(true);
        // The editing buttons start disabled because no file is open; openSwitcher enables them
        // later.
        this.jbSetCoverFront.setEnabled(false);
        this.jbSetCoverBack.setEnabled(false);
        this.jbWrite.setEnabled(false);
        this.jbRemove.setEnabled(false);

        // Also disables both show-cover buttons, since there is no cover to show yet.
        this.clearMetadata();

        this.jfc.setFileFilter(new MP3FileFilter());
        this.jfc.setDialogTitle("選擇MP3音樂檔");
        this.jfcImage.setFileFilter(new ImageFileFilter());
    }

    /**
     * Flips opening and sets the controls to match: when opening, the path is locked and the set,
     * write and remove buttons turn on; when closing, these revert and the fields are cleared. It
     * never touches mp3Metadata, so callers create or close it themselves.
     */
    private void openSwitcher() {
        if (this.opening) {
            this.opening = false;
            this.jbPath.setEnabled(true);
            this.jtfPath.setEditable(true);
            this.jbSetCoverFront.setEnabled(false);
            this.jbSetCoverBack.setEnabled(false);
            this.jbWrite.setEnabled(false);
            this.jbRemove.setEnabled(false);
            this.jbOpen.setText("開啟檔案");
            this.clearMetadata();
        } else {
            this.opening = true;
            this.jbPath.setEnabled(false);
            this.jtfPath.setEditable(false);
            this.jbSetCoverFront.setEnabled(true);
            this.jbSetCoverBack.setEnabled(true);
            this.jbWrite.setEnabled(true);
            this.jbRemove.setEnabled(true);
            this.jbOpen.setText("關閉檔案");
        }
    }

    public void actionPerformed(ActionEvent e) {
        final Object obj = e.getSource();
        if (obj == this.jbPath) {
            if (this.jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                this.jtfPath.setText(this.jfc.getSelectedFile().getAbsolutePath());
            }
        } else if (obj == this.jbOpen) {
            // openSwitcher runs first, so opening now tells which way to go: true means a file
            // must be opened, false means the current one is closed.
            this.openSwitcher();
            if (this.opening) {
                try {
                    // Any failure while constructing the file or loading its tags lands in the
                    // catch, which warns and calls openSwitcher again to return to the closed
                    // state and clear the fields.
                    this.mp3Metadata = new MP3Metadata(new MP3File(this.jtfPath.getText(), false));
                    this.loadMetadata();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "檔案無法開啟，請檢查路徑或是檔案是否正確。", "無法開啟", JOptionPane.WARNING_MESSAGE);
                    this.openSwitcher();
                }
            } else {
                // Closes the underlying file and drops the metadata so that another path can be
                // opened next.
                this.mp3Metadata.getMP3File().close();
                this.mp3Metadata = null;
            }
        } else if (obj == this.jbShowCoverFront) {
            // The only place this button is enabled is loadMetadata, and only when a front cover
            // exists.
            this.showImage("專輯封面", this.mp3Metadata.getCoverFront());
        } else if (obj == this.jbShowCoverBack) {
            this.showImage("專輯封底", this.mp3Metadata.getCoverBack());
        } else if (obj == this.jbSetCoverFront) {
            // selectImage returns the chooser's result, which setImage uses to choose between
            // loading a picture and offering to remove the current one.
            this.setImage(this.selectImage("選擇專輯封面"), true);
        } else if (obj == this.jbSetCoverBack) {
            this.setImage(this.selectImage("選擇專輯封底"), false);
        } else if (obj == this.jbWrite) {
            // Every field, empty ones included, is copied into the metadata before writing, so the
            // values passed reflect the whole form.
            this.mp3Metadata.setTitle(this.jtfTitle.getText());
            this.mp3Metadata.setAlbum(this.jtfAlbum.getText());
            this.mp3Metadata.setArtist(this.jtfArtist.getText());
            this.mp3Metadata.setGenre(this.jtfGenre.getText());
            this.mp3Metadata.setTrack(this.jtfTrack.getText());
            this.mp3Metadata.setYear(this.jtfYear.getText());
            this.mp3Metadata.setComment(this.jtaComment.getText());
            this.mp3Metadata.setUnsynchronizedLyrics(this.jtaLyrics.getText());

            if (this.mp3Metadata.writeMetadata()) {
                JOptionPane.showMessageDialog(this, "檔案內的標籤已更改！", "成功寫入標籤", JOptionPane.INFORMATION_MESSAGE);
                // Reloading after a successful write shows the values as the metadata now returns
                // them.
                this.loadMetadata();
            } else {
                JOptionPane.showMessageDialog(this, "無法將標籤寫入到檔案裡，請檢查檔案是否正確。", "無法寫入標籤", JOptionPane.WARNING_MESSAGE);
            }
        } else if (obj == this.jbRemove) {
            if (this.mp3Metadata.removeMetadata()) {
                JOptionPane.showMessageDialog(this, "檔案內的標籤已清除！", "成功移除標籤", JOptionPane.INFORMATION_MESSAGE);
                // Reloading refreshes the fields and the show-cover buttons from the metadata
                // after removal.
                this.loadMetadata();
            } else {
                JOptionPane.showMessageDialog(this, "無法移除檔案裡的標籤，請檢查檔案是否正確。", "無法移除標籤", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * The same jfcImage serves both covers, so the title is set before each showing; the chooser's
     * option code is returned.
     */
    private int selectImage(String title) {
        this.jfcImage.setDialogTitle(title);
        return this.jfcImage.showOpenDialog(this);
    }

    private void setImage(int returnOpt, boolean front) {
        // On approval, the chosen file is read into a byte array sized by its length and handed to
        // the front or back cover setter; an exception on the way only shows a warning.
        if (returnOpt == JFileChooser.APPROVE_OPTION) {
            try {
                final File imageFile = this.jfcImage.getSelectedFile();
                final FileInputStream fileIn = new FileInputStream(imageFile);
                final byte[] cover = new byte[(int) imageFile.length()];
                fileIn.read(cover);
                fileIn.close();

                if (front) {
                    this.mp3Metadata.setCoverFront(cover);
                } else {
                    this.mp3Metadata.setCoverBack(cover);
                }

                // Reloading enables the matching show-cover button now that a cover is set.
                this.loadMetadata();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "圖片無法讀取，請檢查檔案是否正確。", "無法讀取", JOptionPane.WARNING_MESSAGE);
            }
        } else {
            // Reached on cancel or a chooser error: if the chosen side already has a cover, the
            // user can confirm its removal; with no cover, nothing happens.
            if ((front && this.mp3Metadata.getCoverFront() != null) || (!front && this.mp3Metadata.getCoverBack() != null)) {
                final int option = JOptionPane.showConfirmDialog(this, "沒有選擇圖片，是否要移除現有的？", "沒有選擇圖片", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (option == JOptionPane.YES_OPTION) {
                    if (front) {
                        // Passing null clears the cover; loadMetadata then disables its show
                        // button.
                        this.mp3Metadata.setCoverFront(null);
                    } else {
                        this.mp3Metadata.setCoverBack(null);
                    }
                    this.loadMetadata();
                }
            }
        }
    }

    /**
     * Opens a separate preview window sized to the image plus 20 percent and capped at 80 percent
     * of the screen in each direction.
     */
    private void showImage(final String title, final byte[] bytes) {
        final JFrame jf = new JFrame();

        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // On a 1920 by 1080 screen, the caps come out as 1536 and 864.
        final int maxWidth = (int) Math.round(screenSize.getWidth() * 0.8F);
        final int maxHeight = (int) Math.round(screenSize.getHeight() * 0.8F);

        final PictureReader pr = new PictureReader(bytes);

        // For example, a 1000 by 800 image asks for 1200 by 960; on that screen the height is
        // capped to 864, and PictureReader's scroll pane lets the clipped part be scrolled.
        final int frameWidth = Math.round(pr.getImageWidth() * 1.2F);
        final int frameHeight = Math.round(pr.getImageHeight() * 1.2F);

        jf.setSize(frameWidth <= maxWidth ? frameWidth : maxWidth, frameHeight <= maxHeight ? frameHeight : maxHeight);
        jf.setTitle(title + "(" + pr.getImageWidth() + " x " + pr.getImageHeight() + ")");
        jf.setLocationRelativeTo(this);
        // Disposes only this preview, so the editor keeps running.
        jf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        jf.getContentPane().add(pr);
        jf.setVisible(true);
    }

    /**
     * Blanks every text field except the path and disables both show-cover buttons.
     */
    private void clearMetadata() {
        this.jtfTitle.setText("");
        this.jtfAlbum.setText("");
        this.jtfArtist.setText("");
        this.jtfGenre.setText("");
        this.jtfTrack.setText("");
        this.jtfYear.setText("");
        this.jtaComment.setText("");
        this.jtaLyrics.setText("");

        this.jbShowCoverFront.setEnabled(false);
        this.jbShowCoverBack.setEnabled(false);
    }

    /**
     * Copies each tag from mp3Metadata into its field and enables each show-cover button only when
     * that cover is non-null; it runs after open, write, remove and cover changes so the form
     * stays in step with the metadata.
     */
    private void loadMetadata() {
        this.jtfTitle.setText(this.mp3Metadata.getTitle());
        this.jtfAlbum.setText(this.mp3Metadata.getAlbum());
        this.jtfArtist.setText(this.mp3Metadata.getArtist());
        this.jtfGenre.setText(this.mp3Metadata.getGenre());
        this.jtfTrack.setText(this.mp3Metadata.getTrack());
        this.jtfYear.setText(this.mp3Metadata.getYear());
        this.jtaComment.setText(this.mp3Metadata.getComment());
        this.jtaLyrics.setText(this.mp3Metadata.getUnsynchronizedLyrics());

        this.jbShowCoverFront.setEnabled(this.mp3Metadata.getCoverFront() != null);
        this.jbShowCoverBack.setEnabled(this.mp3Metadata.getCoverBack() != null);
    }


}
