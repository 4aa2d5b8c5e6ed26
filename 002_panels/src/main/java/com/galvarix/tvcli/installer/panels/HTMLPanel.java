/*
 * Provides a read-only, scrollable HTML view in an installer panel and reloads its page from
 * resources each time the panel is shown. Subclasses pick the page by returning a suffix.
 * panelActivate builds a resource name from the concrete class's simple name, the panel id and
 * that suffix. If that lookup fails, it tries the name without the id, then loads the page into
 * textArea.
 */
package com.galvarix.tvcli.installer.panels;

import com.izforge.izpack.api.GuiId;
import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.gui.IzPanelLayout;
import com.izforge.izpack.gui.log.Log;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.gui.InstallerFrame;
import com.izforge.izpack.installer.gui.IzPanel;
import com.izforge.izpack.util.HyperlinkHandler;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

public abstract class HTMLPanel extends IzPanel {
    private static final long serialVersionUID = 15161006861560651L;

    protected JEditorPane textArea;

    protected HTMLPanel(Panel panel, InstallerFrame parent, GUIInstallData installData, Resources resources, Log log) {
        super(panel, parent, installData, new IzPanelLayout(log), resources);
        try {
            textArea = new JEditorPane();
            textArea.setName(GuiId.HTML_INFO_PANEL_TEXT.id);
            textArea.setContentType("text/html; charset=utf-8");
            textArea.setEditable(false);
            // Link clicks in the loaded page are handed to HyperlinkHandler.
            textArea.addHyperlinkListener(new HyperlinkHandler());
            JScrollPane scroller = new JScrollPane(textArea);
            scroller.setViewportBorder(null);
            scroller.setBorder(null);
            textArea.setCaretPosition(0);
            textArea.setBorder(null);
            add(scroller, "nextLine");
        } catch (Exception e) {
            // Setup failures are rethrown unchecked, so construction fails instead of leaving
            // textArea unset.
            throw new RuntimeException(e);
        }
        getLayoutHelper().completeLayout();
    }

    protected abstract String resolveHTMLPropertyName();

    private URL loadHTMLInfoContent() {
        final String prop = resolveHTMLPropertyName();

        String panelId = getMetadata().getPanelId();
        // For example, HTMLFinishPanel with panel id finish and suffix success gives
        // HTMLFinishPanel.finish.success.
        String resourceName = getClass().getSimpleName() + '.' + panelId + '.' + prop;
        try {
            return getResources().getURL(resourceName);
        } catch (Exception e) {
            // Fall back to the resource name without the panel id
            resourceName = getClass().getSimpleName() + '.' + prop;
            // A failure here is not caught and propagates out of panelActivate.
            return getResources().getURL(resourceName);
        }
    }

    @Override
    public boolean isValidated() {
        // The panel only displays information, so input checks never block leaving it.
        return true;
    }

    @Override
    public void panelActivate() {
        // Clearing the stream description makes setPage load again even when the URL matches the
        // page already shown, which JEditorPane otherwise skips.
        textArea.getDocument().putProperty(Document.StreamDescriptionProperty, null);
        try {
            textArea.setPage(loadHTMLInfoContent());
            // Scrolls back to the top of the newly loaded page.
            textArea.setCaretPosition(0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
