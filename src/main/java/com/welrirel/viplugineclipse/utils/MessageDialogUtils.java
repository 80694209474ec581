/*
 * Shows modal dialogs in the active shell of the current SWT display: a plain information message,
 * the version of one bundle, and two demo prompts that offer "Demo" and "Buy" buttons. Every
 * method uses Display.getCurrent(), so the calls belong on the UI thread, where that method
 * returns a display. Choosing "Buy" opens a fixed shop page in the workbench's external browser,
 * and any failure there is only printed.
 */
package com.welrirel.viplugineclipse.utils;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class MessageDialogUtils {

    public static void showDialog(final String title, final String message) {
        MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title, message);
    }

    public static void showVersionInformation() {
        // The bundle is looked up by its symbolic name, and its OSGi version string is the whole
        // body of the dialog.
        final Bundle bundle = Platform.getBundle("com.example.viplugin.eclipse.layer");
        final Version version = bundle.getVersion();
        MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Version information", version.toString());
    }

    public static void showWelcome(String detailMessage) {
        // The first eight characters of the detail text are dropped, and text shorter than nine
        // characters is replaced by an empty string. For example, a ten-character message keeps
        // only its last two characters, which finish the sentence "If you have a license it ".
        if (detailMessage != null && detailMessage.length() >= 9) {
            detailMessage = detailMessage.substring(8);
        } else {
            detailMessage = "";
        }
        final MessageDialog dg = new MessageDialog(Display.getCurrent().getActiveShell(), "Welcome to viPlugin for Eclipse", null,
                "--- Thank you for using viPlugin! ---\n\n" + "To remove this popup please buy a full version for only 15 Euro!\n\n"
                        + "If you have a license it " + detailMessage, MessageDialog.INFORMATION, new String[] { "Demo", "Buy" }, 1);
        // open() returns the index of the pressed button, so 0 is "Demo" and 1 is "Buy", which is
        // also the default button. Only index 1 triggers any action.
        switch (dg.open()) {
        case 1:
            try {
                PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL("http://www.shop.example/index.php"));
            } catch (final PartInitException e) {
                e.printStackTrace();
            } catch (final MalformedURLException e) {
                e.printStackTrace();
            }
            break;
        }
    }

    public static void showBuyDialog() {
        final MessageDialog dg = new MessageDialog(Display.getCurrent().getActiveShell(), "Demo version", null,
                "--- Thank you for using viPlugin! ---\n\n" + "To remove this popup please buy a full version for only 15 Euro!",
                MessageDialog.INFORMATION, new String[] { "Demo", "Buy" }, 1);
        // As in the welcome dialog, only index 1 ("Buy") opens the shop page, and any other result
        // closes without an action.
        switch (dg.open()) {
        case 1:
            try {
                PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL("http://www.shop.example/index.php"));
            } catch (final PartInitException e) {
                e.printStackTrace();
            } catch (final MalformedURLException e) {
                e.printStackTrace();
            }
            break;
        }
    }
}
