/*
 * Holds shared string keys and one timing value. The JSON field names are read by MainPagerAdapter
 * from each server's stored response. The SharedPreferences key prefixes get a numeric server id
 * appended, and DURATION is the fade length in milliseconds.
 */
package net.valnelio.jnotifier;

public final class Constants {

    static final String JSON_CONFIRMED = "confirmada";
    public static final String JSON_DATE = "datahora";
    public static final String JSON_TITLE = "titulo";
    public static final String JSON_DESC = "descricao";
    public static final String JSON_URL = "url";
    static final String JSON_HIDDEN = "oculta";
    static final String JSON_VISUALIZED = "visualizada";
    public static final String JSON_NOTIFICATIONS = "notificacoes";

    public static final String PREFERENCES_NAME = "net.valnelio.jnotifier.PREF";
    /**
     * Key prefixes take the server id as a suffix, e.g. KEY_URL with id 3 gives "URL3", so every
     * server gets its own set of entries in one preferences file.
     */
    public static final String KEY_URL = "URL";
    static final String KEY_LOGIN = "LOGIN";
    static final String KEY_PASSWORD = "PASSWORD";
    static final String KEY_UPDATE = "UPDATE";
    public static final String SERVER_NUMBER = "NUMBER";
    static final String KEY_NUMBERS = "NUMBERS";
    public static final String KEY_JSON = "JSON";

    static final long DURATION = 200;
}
