import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Used to store settings. */
public final class SettingsStore {

    /**
     * Cached settings.
     */
    private static boolean loaded = false;
    /**
     * Holds every setting record. It is loaded once, on the first get or put, and put keeps it in
     * step with the record store.
     */
    private static Vector cache;

    /**
     * Get the value of a setting (example: "speed" returns the speed of the game from the last time it was stored). If a default value is supplied,
     * and the setting cannot be found, this setting will be returned.
     * @param setting Name of the setting.
     * @param defaultValue Default value if setting was not found.
     * @return The saved value of a setting.
     */
    public static String get(String setting, String defaultValue) {

        // Loaded lazily on first use.
        if (!loaded)
            SettingsStore.load();

        Enumeration e = cache.elements();
        SettingRecord sr = null;

        while (e.hasMoreElements()) {
            SettingRecord s = (SettingRecord)e.nextElement();
            // The first record with a matching name wins. setting must not be null, since equals
            // is called on it.
            if (setting.equals(s.name)) {
                sr = s;
                break;
            }
        }
        if (sr == null)
            return defaultValue;
        else
            return sr.value;
    }

    /**
     * Save a value to disk and update cache.
     * @param setting Setting to change (or create).
     * @param newValue New value of the setting.
     */
    public static void put(String setting, String newValue) {
        if (!loaded)
            SettingsStore.load();

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("snake_settings", true);

            Enumeration e;
            SettingRecord sr = null;

            e = cache.elements();
            while (e.hasMoreElements()) {
                SettingRecord s = (SettingRecord)e.nextElement();
                // Here the last match wins, but when every write goes through put, each name has
                // only one record.
                if (setting.equals(s.name)) {
                    sr = s;
                }
            }

            // New names are added as new records. Existing names are overwritten in place by
            // record ID, so the cache and the store keep matching IDs.
            if (sr == null) {
                sr = new SettingRecord(setting, newValue);
                byte data[] = sr.toString().getBytes();
                sr.id = store.addRecord(data, 0, data.length);
                cache.addElement(sr);
            } else {
                sr.value = newValue;
                byte data[] = sr.toString().getBytes();
                store.setRecord(sr.id, data, 0, data.length);
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            // Closed on the error path too, so the store is not left open.
            try {
                if (store != null)
                    store.closeRecordStore();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
    }

    private static void load() {

        if (loaded)
            return;

        cache = new Vector();

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("snake_settings", true);
            
            int records = store.getNumRecords();
            byte[] data = new byte[32];

            if (records != 0) {
                // The loop index is stored as the record ID and later passed to setRecord, so IDs
                // are taken to be 1 to n with no gaps.
                for (int i = 1; i <= records; i++) {

                    // Resize the buffer if it is too small.
                    if (store.getRecordSize(i) > data.length) {
                        System.out.println("Default buffer too small, data was " +
                                store.getRecordSize(i) + " bytes.");
                        data = new byte[store.getRecordSize(i)];
                    }

                    // Load and store the record.
                    cache.addElement(new SettingRecord(i, new String(data, 0, store.getRecord(i, data, 0))));
                }
            }

            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        
        // Set even if opening the store failed. The cache is then empty and get returns the
        // defaults.
        loaded = true;
    }
}
