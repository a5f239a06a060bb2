/*
 * Static helpers around restoring batteries to charger slots. The first lets the user pick a
 * stored battery in a modal dialog, leaving out ids that device windows already use. Another joins
 * parallel arrays of slot text, database records and manufacturers into SlotInfo entries, and
 * another loads one battery record by id. The last asks whether the listed batteries should be
 * restored. Each dialog is registered with BatteryManager under a fixed key while it is open and
 * removed once it closes.
 */
package com.lf.battman.charger;

import com.lf.battman.devices.FilterTabPanel;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.battery.DeviceQueries;
import com.lf.battman.device.SlotInfo;
import com.lf.battman.device.custom.CustomDeviceWindow;
import com.lf.battman.device.custom.SerialPortWindow;
import com.lf.battman.device.custom.UsbDeviceWindow;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.gui.DialogLocator;
import com.lf.commons.gui.ModalDialog;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.util.ArrayUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class BatteryRestoreDialogs
{
    @TranslationTexts(entries = {
        @TranslationEntry(key = "RESTORE_DIALOG_TITLE", value = "Restore Previous Batteries Dialog"),
        @TranslationEntry(key = "RESTORE_DIALOG_MSG", value = "<html>Previous batteries were detected to be restored now.<br>" +
                    "The previous measurements are also continued if logging is active.<br>&nbsp;<br>%batteries%</html>"),
        @TranslationEntry(key = "BUTTON_RESTORE", value = "Restore Batteries Now")
    })
    public BatteryRestoreDialogs() throws InstantiationException
    {
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    /**
     * Returns the chosen DeviceSelection, or null if the dialog ends with a code other than 1,
     * nothing is selected, or any step throws; exceptions are printed, not passed on.
     */
    public static DeviceSelection showCustomBatteryChooser(Component parent, DatabaseRef dbref)
    {
        ResultSet rs = null;
        Connection conn = null;
        DatabaseRef openedRef = null;
        DeviceSelection result = null;

        try
        {
            String title = BatteryManager.getLocalizedText(DeviceQueries.class, "CUSTOM_TITLE");
            String subtitle = BatteryManager.getLocalizedText(DeviceQueries.class, "CUSTOM_SUBTITLE");
            String description = BatteryManager.getLocalizedText(DeviceQueries.class, "CUSTOM_HINT");
            FilterTabPanel panel = new FilterTabPanel();

            ModalDialog dialog = ModalDialog.create((JFrame)DialogLocator.getWindow(parent),
                    title, subtitle, description, panel);
            dialog.setSize(500, 330);
            Dimension dim = dialog.getSize();
            Window frame = DialogLocator.getWindow(parent);
            if (frame != null)
                dialog.setLocation(DialogLocator.getCenteredLocation(frame, dim.width, dim.height));
            // The OK button is taken out of the layout but still handed to addResultTab below, so
            // the panel can work with it.
            dialog.getOkButton().getParent().remove(dialog.getOkButton());
            dialog.setOptions(27);

            BatteryManager bm = BatteryManager.getInstance();
            bm.attachMenu((JDialog) dialog);

            conn = dbref.getConnection(dbref.getConnectionName());
            openedRef = dbref;

            // Fills the list while the connection is open; it is released again before the modal
            // dialog blocks, and the finally block releases it a second time on any path.
            rs = BatteryQueries.queryMyBatterySizes(dbref, conn, null, 1);
            int[] serialPortIds = SerialPortWindow.getAllSupportedIds();
            int[] usbPortIds = UsbDeviceWindow.getUsedDeviceIds();
            int[] customDeviceIds = CustomDeviceWindow.getAllDeviceIds();
            // Gathers serial, USB and custom device ids into one array. AtomicReference is used
            // because the lambdas cannot reassign a local variable, so each append replaces the
            // held array.
            AtomicReference<int[]> busyErrorIds = new AtomicReference<int[]>(serialPortIds);
            Arrays.stream(usbPortIds).forEach((int i) -> busyErrorIds.set(
                    (int[])ArrayUtils.append(busyErrorIds.get(), Integer.valueOf(i))));
            Arrays.stream(customDeviceIds).forEach((int i) -> busyErrorIds.set(
                    (int[])ArrayUtils.append(busyErrorIds.get(), Integer.valueOf(i))));

            Vector<DeviceSelection> items = new Vector<DeviceSelection>(0);
            // EMPTY_ITEM always comes first, so the list is never empty even when no rows remain
            // after filtering.
            items.addElement(DeviceQueries.EMPTY_ITEM);
            while (rs.next())
            {
                int myID = rs.getInt("MYID");
                // Rows whose MYID is in the gathered id list are skipped, so batteries already
                // tied to a device window are not offered.
                if (ArrayUtils.contains(myID, busyErrorIds.get()))
                    continue;
                DeviceSelection ds = new DeviceSelection(myID,
                        rs.getString("MYNAME"));
                ds.setDatabase(dbref);
                items.addElement(ds);
            }
            panel.addResultTab(dbref, dialog.getOkButton(), items);

            DbUtil.close(rs);
            try { dbref.releaseConnection(conn, dbref.getConnectionName()); }
            catch (Exception e) {}

            String key = "CustomDialogBatteryChooser";
            BatteryManager.registerUnit(key, dialog);
            int code = dialog.showDialog();
            BatteryManager.removeUnit(key);
            DeviceSelection selection = panel.getSelectedEntry();
            if (code == 1 && selection != null)
                result = selection;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DbUtil.close(rs);
            try { openedRef.releaseConnection(conn, openedRef.getConnectionName()); }
            catch (Exception e) {}
        }
        return result;
    }

    /**
     * Any null array or length mismatch logs a warning and returns an empty array instead of a
     * partial one.
     */
    public static SlotInfo[] buildSlotStatuses(String slots[], DbRecord records[], String manufacturers[])
    {
        if (slots == null || records == null || manufacturers == null ||
                (slots.length != records.length || records.length != manufacturers.length))
        {
            BatteryManager.log2(Level.WARNING, "Invalid params passed, could not create SlotStatusDef[]");
            return new SlotInfo[0];
        }

        SlotInfo result[] = new SlotInfo[slots.length];
        // Slot numbers are 1-based. Example: slots {"A","B"} with records {r, null} give
        // SlotInfo(1,"A",r's MYID,r's MYNAME,m0) and SlotInfo(2,"B",null,null,m1).
        for (int i = 0; i < records.length; i++)
        {
            final String s = slots[i];
            int myID = -1;
            String myName = null;
            if (records[i] != null)
            {
                // A missing MYID column value reads as -1, which is treated the same as a null
                // record and stored as a null id.
                myID = records[i].getInt("MYID", -1);
                myName = (String) records[i].getValue("MYNAME", String.class);
            }
            final String string = manufacturers[i];
            result[i] = new SlotInfo(i + 1, s, myID == -1 ? null : Integer.valueOf(myID), myName, string);
        }
        return result;
    }

    /**
     * Returns the first row the query returns for the id as a DbRecord, or null when there is no
     * row or the query throws; the connection is released either way.
     */
    public static DbRecord loadBatteryById(int deviceId, DatabaseRef dbref)
    {
        ResultSet rs = null;
        Connection conn = null;
        try
        {
            conn = dbref.getConnection(dbref.getConnectionName());

            rs = BatteryQueries.queryMyBatteryDetails(dbref, conn, 7,
                    ResultSet.CONCUR_READ_ONLY, new String[] { String.valueOf(deviceId) });
            if (rs.next())
                return DbUtil.readRecord(rs, dbref);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DbUtil.close(rs);
            try { dbref.releaseConnection(conn, dbref.getConnectionName()); }
            catch (Exception e) {}
        }
        return null;
    }

    /**
     * Builds the message from slots that have both a program and a battery id, one per line.
     * Returns true only when showDialog returns 0.
     */
    public static boolean showRestoreDialog(SlotInfo defs[])
    {
        Component parent = (Component) BatteryManager.getInstance()
                .getMainWindow();
        
        QuestionDialog dialog = QuestionDialog.create(DialogLocator.getOwnerFrame(parent));

        StringBuilder sb = new StringBuilder();
        // defs must not be null, since Arrays.stream needs an array; null entries inside it are
        // filtered out.
        Arrays.stream(defs)
            .filter((SlotInfo p) -> p != null && (p.program != null && p.myId != null))
            .forEach((SlotInfo p) ->
            {
                // The stored battery name is shown when known, otherwise the slot's program text.
                String label = p.myName == null ? p.program : p.myName;
                sb.append(label + "<br>");
            });

        dialog.setTitle(BatteryManager.getLocalizedText(BatteryRestoreDialogs.class, "RESTORE_DIALOG_TITLE"));
        // The built lines replace %batteries% in the translated text, which sits inside an html
        // block, so the <br> separators render as line breaks.
        dialog.setMessage(BatteryManager.getLocalizedText(BatteryRestoreDialogs.class, "RESTORE_DIALOG_MSG",
                new String[] { "%batteries%" }, new String[] { sb.toString() }));
        dialog.addOption(27);
        BatteryManager.getInstance().attachMenu((JDialog) dialog);

        dialog.addButton(BatteryManager.getLocalizedText(BatteryRestoreDialogs.class, "BUTTON_RESTORE"))
            .setName("BUTTON_RESTORE");
        dialog.addOption(2).setName("BUTTON_CANCEL");
        dialog.setDefaultOption(1);

        String key = "RestoreBatteriesChoiceDialog";
        BatteryManager.registerUnit(key, dialog);
        int choice = dialog.showDialog();
        BatteryManager.removeUnit(key);

        return choice == 0;
    }
}
