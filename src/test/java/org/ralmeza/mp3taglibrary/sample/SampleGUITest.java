/*
 * Drives SampleGUI's window through its private components, which are fetched by reflection, and
 * then checks with MP3Metadata the MP3 file that it saved. Component calls run on the event
 * dispatch thread through invokeAndWait. Meanwhile the test thread polls every 50 ms, up to 200
 * times, for a modal dialog or an enabled button. The steps depend on each other: open the file,
 * pick a cover, edit, save, show the cover, reopen.
 */
package org.ralmeza.mp3taglibrary.sample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralmeza.mp3taglibrary.MP3File;
import org.ralmeza.mp3taglibrary.MP3Metadata;
import org.ralmeza.mp3taglibrary.MP3MetadataTest;

/** Drives the tag editor's window on the display that .ci/run's xvfb-run provides. */
public class SampleGUITest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SampleGUI gui;

    /**
     * T is erased, so the cast is unchecked; a wrong type fails with ClassCastException where the
     * caller uses the result.
     */
    private <T> T field(String name) throws Exception {
        Field f = SampleGUI.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(gui);
    }

    private String text(String name) throws Exception {
        return this.<JTextComponent>field(name).getText();
    }

    /** Clicks the button as a user would and waits for the modal dialog that the click opens. */
    private JDialog clickForDialog(String button) throws Exception {
        JButton b = field(button);
        // This uses invokeLater, not invokeAndWait, because a click that opens a modal dialog
        // blocks on the event thread until the dialog closes, and that would stall the test thread
        // too.
        SwingUtilities.invokeLater(b::doClick);
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                // Any showing JDialog counts, so a dialog left open by an earlier step must be
                // closed before the next call.
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog after " + button);
    }

    interface Step {
        void run() throws Exception;
    }

    private void onEdt(Step step) throws Exception {
        // invokeAndWait rethrows a failure of the step as InvocationTargetException, so a checked
        // exception wrapped here still fails the test.
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void opensEditsSavesAndReplacesTheCover() throws Exception {
        File mp3 = MP3MetadataTest.makeMp3(folder.newFile("song.mp3"));
        MP3Metadata before = new MP3Metadata(new MP3File(mp3.getPath(), true));
        before.setTitle("Old title");
        before.setArtist("Someone");
        before.writeMetadata();
        before.getMP3File().close();
        File png = folder.newFile("cover.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);

        SwingUtilities.invokeAndWait(() -> gui = new SampleGUI());
        onEdt(() -> {
            this.<JTextComponent>field("jtfPath").setText(mp3.getPath());
            this.<JButton>field("jbOpen").doClick();
        });
        assertEquals("Old title", text("jtfTitle"));
        assertEquals("Someone", text("jtfArtist"));
        assertEquals(false, this.<JButton>field("jbShowCoverFront").isEnabled());

        clickForDialog("jbSetCoverFront");
        JFileChooser jfcImage = field("jfcImage");
        assertTrue(jfcImage.getFileFilter().accept(png));
        onEdt(() -> {
            jfcImage.setSelectedFile(png);
            // approveSelection ends the chooser's modal call. The cover may be applied afterwards,
            // so the loop below waits up to 10 s for the show button to be enabled.
            jfcImage.approveSelection();
        });
        for (int i = 0; i < 200 && !this.<JButton>field("jbShowCoverFront").isEnabled(); i++) {
            Thread.sleep(50);
        }
        onEdt(() -> {
            this.<JTextComponent>field("jtfTitle").setText("New title");
            this.<JTextComponent>field("jtaLyrics").setText("[00:01.00]line");
        });
        JDialog saved = clickForDialog("jbWrite");
        assertEquals("成功寫入標籤", saved.getTitle());
        onEdt(saved::dispose);

        onEdt(() -> this.<JButton>field("jbShowCoverFront").doClick());
        // The cover window's title carries the image size: 40 by 30, as drawn into cover.png.
        assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && f.getTitle().equals("專輯封面(40 x 30)")));
        onEdt(() -> this.<JButton>field("jbOpen").doClick());

        MP3Metadata after = new MP3Metadata(new MP3File(mp3.getPath(), false));
        after.getMP3File().close();
        assertEquals("New title", after.getTitle());
        assertEquals("Someone", after.getArtist());
        assertEquals("[00:01.00]line", after.getUnsynchronizedLyrics());
        // The stored cover equals the PNG file byte for byte, so the editor keeps the image file
        // as it is.
        assertArrayEquals(Files.readAllBytes(png.toPath()), after.getCoverFront());
        for (Frame f : Frame.getFrames()) {
            SwingUtilities.invokeAndWait(f::dispose);
        }
    }
}
