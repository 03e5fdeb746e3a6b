package alromex.gui.print;

import alromex.gui.UserSettings;
import alromex.sgf.SGFUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Printer chosen last and its print attributes. They are kept in the user
 * settings (keys <TT>print.*</TT>, the attributes serialized).
 */
public class PrintSettings {

    private static PrintSettings printSettings;

    private PrintSettings() {
    }

    /** @return the singleton */
    public static synchronized PrintSettings getPrintSettings() {
        if (printSettings == null) {
            printSettings = new PrintSettings();
        }
        return printSettings;
    }

    /** @return name of the print service chosen last, or null */
    public String getService() {
        return UserSettings.getSettings().getString("print.service", null);
    }

    /** @param name name of the chosen print service */
    public void setService(String name) {
        UserSettings.getSettings().setString("print.service", name);
    }

    /** @return a copy of the print attributes used last, or null if none are stored */
    public PrintRequestAttributeSet getPrinterSettings() {
        String s = UserSettings.getSettings().getString("print.attributes", null);
        if (s == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(s)))) {
            return new HashPrintRequestAttributeSet((PrintRequestAttributeSet) in.readObject());
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            SGFUtil.logWarning("cannot read print attributes", e);
            return null;
        }
    }

    /** @param attr print attributes to keep, null to forget them */
    public void setPrinterSettings(PrintRequestAttributeSet attr) {
        String s = null;
        if (attr != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(new HashPrintRequestAttributeSet(attr));
            } catch (IOException e) {
                SGFUtil.logWarning("cannot store print attributes", e);
                return;
            }
            s = Base64.getEncoder().encodeToString(bytes.toByteArray());
        }
        UserSettings.getSettings().setString("print.attributes", s);
    }
}
