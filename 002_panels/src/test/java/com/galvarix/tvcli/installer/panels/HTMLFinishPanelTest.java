/*
 * Checks that the finish panel shows an outcome page and leaves only the quit button active, using
 * the resources that install.xml declares. The test copies each resource file from install.xml
 * into a temporary folder under its resource id and reads the panel id from the entry that names
 * HTMLFinishPanel. A ResourceManager reads from that folder. For a success, a failure, and then a
 * failure with a page under the panel's own id, assertPage builds a fresh panel with a mocked
 * frame, activates it and waits for the page to load. It then checks the shown text and the
 * frame's button calls.
 */
package com.galvarix.tvcli.installer.panels;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.izforge.izpack.api.data.GUIPrefs;
import com.izforge.izpack.api.data.LocaleDatabase;
import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.core.data.DefaultVariables;
import com.izforge.izpack.core.resource.ResourceManager;
import com.izforge.izpack.gui.log.Log;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.gui.InstallerFrame;
import com.izforge.izpack.util.Platforms;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HTMLFinishPanelTest {
    static {
        // Headless mode must be set before the AWT toolkit starts, so the Swing text component can
        // be built without a display.
        System.setProperty("java.awt.headless", "true");
    }

    @TempDir
    Path dir;

    /** The finish panel as install.xml declares it, with the pages install.xml ships under their resource ids. */
    @Test
    void showsOutcomePageAndLeavesOnlyQuit() throws Exception {
        Path izpack = Path.of("src/main/izpack"), res = Files.createDirectories(dir.resolve("resources"));
        String install = Files.readString(izpack.resolve("install.xml"));
        // Group 1 is the resource id and group 2 the path under src/main/izpack; the paths are
        // relative to the working directory.
        Matcher m = Pattern.compile("<res id=\"([^\"]+)\" src=\"src/main/izpack/([^\"]+)\"").matcher(install);
        while (m.find()) {
            // Files.copy without options throws if the target exists, so a resource id that
            // appears twice fails the test here.
            Files.copy(izpack.resolve(m.group(2)), res.resolve(m.group(1)));
        }
        m = Pattern.compile("classname=\"" + HTMLFinishPanel.class.getName() + "\" id=\"([^\"]+)\"").matcher(install);
        // Fails when no panel entry has the class attribute immediately followed by an id
        // attribute.
        assertTrue(m.find());
        String panelId = m.group(1);

        GUIInstallData installData = new GUIInstallData(new DefaultVariables(), Platforms.LINUX);
        installData.guiPrefs = new GUIPrefs();
        installData.setMessages(new LocaleDatabase(
                getClass().getResourceAsStream("/com/izforge/izpack/bin/langpacks/installer/eng.xml"), null));
        Panel panel = new Panel();
        panel.setPanelId(panelId);
        ResourceManager resources = new ResourceManager(new URLClassLoader(new URL[] {dir.toUri().toURL()}));

        // success and failure through the name without the panel id, as install.xml ships them
        assertPage(panel, installData, resources, true, "succeeded", "Done", "done");
        assertPage(panel, installData, resources, false, "failed", "Quit", "quit");
        // a page under the panel's own id wins over the fallback
        Files.writeString(res.resolve("HTMLFinishPanel." + panelId + ".fail"), "<html><body>id page</body></html>");
        assertPage(panel, installData, resources, false, "id page", "Quit", "quit");
    }

    private void assertPage(Panel panel, GUIInstallData installData, ResourceManager resources, boolean success,
            String text, String quitText, String quitIcon) throws Exception {
        InstallerFrame frame = mock(InstallerFrame.class);
        // installData is shared across calls, so the outcome flag must be set each time.
        installData.setInstallSuccess(success);
        HTMLFinishPanel finish = new HTMLFinishPanel(panel, frame, installData, resources, new Log(installData));
        CountDownLatch loaded = new CountDownLatch(1);
        // The page loads asynchronously, and the "page" property change marks when it has been
        // set, so the latch waits up to 10 seconds for it.
        finish.textArea.addPropertyChangeListener("page", e -> loaded.countDown());
        finish.panelActivate();
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        String shown = finish.textArea.getDocument().getText(0, finish.textArea.getDocument().getLength());
        assertTrue(shown.contains(text), shown);
        // The frame mock is new on each call, so each verify expects exactly one call from this
        // activation.
        verify(frame).lockNextButton();
        verify(frame).lockPrevButton();
        verify(frame).unlockQuitButton();
        verify(frame, never()).unlockNextButton();
        verify(frame).setQuitButtonText(quitText);
        verify(frame).setQuitButtonIcon(quitIcon);
    }
}
