/** Used to store or find a setting to disk. */
public final class SettingRecord {

    /** Name of the setting. */
    public String name;

    /** Value of the setting. */
    public String value;

    /** ID of this record in the record store. */
    public int id;

    /**
     * Construct a new SettingRecord object.
     * @param name Name of the setting.
     * @param value The value of the setting.
     */
    public SettingRecord(String name, String value) {
        // id stays 0 until SettingsStore.put assigns the ID returned by addRecord.
        this.name = name;
        this.value = value;        
    }

    /**
     * Construct a new SettingRecord from a string representation (see <code>toString</code>).
     * @param id ID of this record in the record store.
     * @param s String representation of a record.
     */
    public SettingRecord(int id, String s) {
        // Splits at the first ':', so a value may contain ':' but a name may not. For example,
        // "speed:3" gives name "speed" and value "3".
        int pivot = s.indexOf(':');
        name = s.substring(0, pivot);
        value = s.substring(pivot + 1);
        // SettingsStore.put uses this record ID to overwrite the record in place.
        this.id = id;
    }

    /**
     * Get a string representation of this setting record.
     * @return String-representation of this setting record.
     */
    public String toString() {
        return name + ":" + value;
    }
}
