/*
 * Shows an HTML page chosen by whether installation succeeded, and leaves only the quit button
 * usable, labelled as done or quit to match the outcome.
 */
package com.galvarix.tvcli.installer.panels;

import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.gui.log.Log;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.gui.InstallerFrame;

public class HTMLFinishPanel extends HTMLPanel {
    public HTMLFinishPanel(Panel panel, InstallerFrame parent, GUIInstallData installData, Resources resources,
            Log log) {
        super(panel, parent, installData, resources, log);
    }

    @Override
    protected String resolveHTMLPropertyName() {
        // The returned suffix selects the resource, so a successful install loads
        // HTMLFinishPanel.<panelId>.success or, failing that, HTMLFinishPanel.success.
        return installData.isInstallSuccess() ? "success" : "fail";
    }

    @Override
    public void panelActivate() {
        parent.lockNextButton();
        parent.lockPrevButton();
        parent.unlockQuitButton();

        if (installData.isInstallSuccess()) {
            parent.setQuitButtonText(getString("FinishPanel.done"));
            parent.setQuitButtonIcon("done");
        } else {
            parent.setQuitButtonText(getString("installer.quit"));
            parent.setQuitButtonIcon("quit");
        }

        // Runs after the buttons are set and loads the page for the same success flag.
        super.panelActivate();
    }
}
