/*
 * Saves selected SharedPreferences as text and restores them, rebuilding the home-screen shortcut
 * grid along the way. There are two text formats. The first is newline-separated key!value!code
 * lines limited to the keysToCheck list, written by prepareStringToWriteFromSharedPrefs and read
 * back through restoreFromFileDataString and readSharedPrefsBackupFromStrings. The second is a
 * dump of the default preferences as key!value///-Type entries, each ending in a comma and
 * newline, handled by readPreferancesFromDefaultFile, convert and
 * writeFileFromDropboxToPrefrences. Both restore paths blank the shortcut cells, then pass each
 * positionId entry to restoreShortcuts, which rebuilds that cell and records it in the shared
 * positionIds list. The three-argument constructor must supply the store name, key list and
 * context before any instance method that reads them is called.
 */
package com.selvira.carhome;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.selvira.carhome.model.LauncherModel;
import com.selvira.carhome.model.LauncherShortcutsModel;
import com.selvira.carhome.model.ShortcutInfo;
import com.selvira.carhome.model.ShortcutInfoUtils;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.utils.IntentUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Backup
{
  /**
   * Optional callback; while null, restores finish without notifying anyone.
   */
  private BackupListener _listener = null;
  /**
   * Chooses the preference store in getSharePref. Only the three-argument constructor sets it, so
   * after the no-arg constructor it and keysToCheck and context are null.
   */
  private String prefName = null;
  /**
   * Key and type-code pairs for the first format: only these keys are exported, only these are
   * accepted on restore, and the list size is the completeness threshold.
   */
  private ArrayList<KVPair> keysToCheck = null;
  private Context context;

  /**
   * Sentinel name that getSharePref maps to the default shared preferences instead of a named
   * private file.
   */
  public final static String kDefaultPreferenceName = "kDefaultPreferenceName";
  public final static int kTaskDoneBackup = 100;
  public final static int kTaskDoneRestore = 101;

  /**
   * Type names written after SEP_SIGN in the dump format and matched case-insensitively on
   * restore.
   */
  public final static String INT = "Int";
  /**
   * Separates key from value in both formats; parsers split the key at the first occurrence.
   */
  public final static String SEP = "!";
  public final static String STRING = "String";
  public final static String BOOLEAN = "Boolean";
  public final static String FLOAT = "Float";
  public final static String LONG = "Long";
  /**
   * Separates the value from its type name in the dump format, for example
   * "volume-level!90///-Int".
   */
  public final static String SEP_SIGN = "///-";

  /**
   * Same key strings that prepareStringToWriteFromSharedPrefs and the default key list spell out
   * literally.
   */
  public final static String BACKGROUND_COLOR_ONE = "bg-color-1";
  public final static String FONT_COLOR_ONE = "font-color-1";
  public final static String FONT_SIZE_ONE = "font-size-1";
  public final static String ICON_SCALE_ONE = "icons-scale-1";
  public final static String SKIN_ONE = "skin-1";

  public Backup()
  {
  }

  /**
   * Keeps the list reference it is given rather than a copy, so later changes to that list change
   * what is exported and checked.
   */
  public Backup(String preferenceName, ArrayList<KVPair> kvp, Context c)
  {
    prefName = preferenceName;
    context = c;
    keysToCheck = kvp;
  }

  public void setBackupListener(BackupListener listener)
  {
    _listener = listener;
  }

  public BackupListener getBackupListener()
  {
    return _listener;
  }

  /**
   * Size of the key list, which readSharedPrefsBackupFromStrings compares against the number of
   * distinct expected keys it found.
   */
  public int getMaxKeyCount()
  {
    return keysToCheck.size();
  }

  public String getPrefName()
  {
    return prefName;
  }

  protected void finalize() throws Throwable
  {
    prefName = null;
    keysToCheck = null;
    context = null;
    super.finalize();
  }

  /**
   * Returns the default preferences for the sentinel name and the private store with that name for
   * any other name.
   */
  public SharedPreferences getSharePref()
  {
    SharedPreferences sp;
    if (getPrefName().equals(kDefaultPreferenceName))
    {
      sp = PreferenceManager.getDefaultSharedPreferences(Backup.this.context);
    }
    else
    {
      sp = context.getSharedPreferences(getPrefName(),  Context.MODE_PRIVATE);
    }
    return sp;
  }

  /**
   * Builds one "key!value!code" line per listed key in list order, reading each value with the
   * getter for its code and a per-key default when the key is absent. For example, a missing
   * "volume-level" gives "volume-level!90!xi".
   */
  public String prepareStringToWriteFromSharedPrefs()
  {
    SharedPreferences sp = getSharePref();
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < keysToCheck.size(); i++)
    {
      KVPair pair = keysToCheck.get(i);
      boolean isOk = false;

      // String keys. A missing "icons-scale-1" is written as 5 and the SMS texts fall back to
      // resource strings. Unlisted string keys fall back to a single space, giving a line such as
      // "skin-1! !xs".
      if (pair.getDataType().equals( "xs"))
      {
        if (pair.getKey().equalsIgnoreCase("icons-scale-1"))
        {
          sb.append(pair.getKey()).append(SEP).append(sp.getString(pair.getKey(), "5"));
        }
        else if (pair.getKey().equalsIgnoreCase("SMS1"))
        {
          sb.append(pair.getKey()).append(SEP).append(sp.getString(pair.getKey(), context.getResources().getString(R.string.msg_on_1_summary)));
        }
        else if (pair.getKey().equalsIgnoreCase("SMS2"))
        {
          sb.append(pair.getKey()).append(SEP).append(sp.getString(pair.getKey(), context.getResources().getString(R.string.msg_on_2_summary)));
        }
        else if (pair.getKey().equalsIgnoreCase("wi-fi"))
        {
          sb.append(pair.getKey()).append(SEP).append(sp.getString(pair.getKey(), "no_action"));
        }
        else if (pair.getKey().equalsIgnoreCase("brightness"))
        {
          sb.append(pair.getKey()).append(SEP).append(sp.getString(pair.getKey(), "disabled"));
        }
        else if (pair.getKey().equalsIgnoreCase("auto_answer"))
        {
          sb.append(pair.getKey()).append(SEP).append(sp.getString(pair.getKey(), "disabled"));

        }
        else
        {
          sb.append(pair.getKey()).append(SEP).append(sp.getString(pair.getKey(), " "));
        }
        isOk = true;
      }
      else if (pair.getDataType().equals("xi"))
      {
        // Int keys. The colour defaults come from colour resources, so an absent colour exports
        // the app default rather than 0.
        if (pair.getKey().equalsIgnoreCase("font-size-1"))
        {
          sb.append(pair.getKey()).append(SEP).append(sp.getInt(pair.getKey(), 36));
        }
        else if (pair.getKey().equalsIgnoreCase("font-color-1"))
        {
          sb.append(pair.getKey()).append(SEP).append(sp.getInt(pair.getKey(), context.getResources().getColor(R.color.default_font_color)));
        }
        else if (pair.getKey().equalsIgnoreCase("bg-color-1"))
        {
          sb.append(pair.getKey()).append(SEP).append(sp.getInt(pair.getKey(), context.getResources().getColor(R.color.default_background)));
        }
        else if (pair.getKey().equalsIgnoreCase("volume-level"))
        {
          sb.append(pair.getKey()).append(SEP).append(sp.getInt(pair.getKey(), 90));
        }
        else sb.append(pair.getKey()).append(SEP).append(sp.getInt(pair.getKey(), 0));

        isOk = true;
      }
      else if (pair.getDataType().equals("xb"))
      {
        // These boolean keys default to true when absent; every other boolean key defaults to
        // false.
        if (pair.getKey().equalsIgnoreCase("bluetooth") || pair.getKey().equalsIgnoreCase("adjust-volume-level") || pair.getKey().equalsIgnoreCase("activate-car-mode") ||
            pair.getKey().equalsIgnoreCase("SMS") || pair.getKey().equalsIgnoreCase("MESSAGE") || pair.getKey().equalsIgnoreCase("ANALOG_MAIN")
            || pair.getKey().equalsIgnoreCase("FAV_CONTACT") || pair.getKey().equalsIgnoreCase("fs-enabled") || pair.getKey().equalsIgnoreCase("screen-timeout")
            || pair.getKey().equalsIgnoreCase("Tactile-mode-enabled") || pair.getKey().equalsIgnoreCase("KPH-mode-enabled") || pair.getKey().equalsIgnoreCase("gps_on") || pair.getKey().equalsIgnoreCase("internet_data"))
        {

          sb.append(pair.getKey()).append(SEP).append(sp.getBoolean(pair.getKey(), true));

        } else sb.append(pair.getKey()).append(SEP).append(sp.getBoolean(pair.getKey(), false));

        isOk = true;
      }
      else if (pair.getDataType().equals("xl"))
      {
        // Long keys default to -1 when absent.
        sb.append(pair.getKey()).append(SEP).append(sp.getLong(pair.getKey(), -1));
        isOk = true;
      }

      // A pair whose code is none of xs, xi, xb or xl appended nothing above, and the guard keeps
      // it from adding a stray "!code" line.
      if (isOk == true) sb.append("!").append(pair.getDataType()).append("\n");
    }

    return sb.toString();
  }

  /**
   * Writes every default preference whose value is a Boolean, Float, Integer, Long or String as
   * "key!value///-Type,\n". Values of any other type, such as string sets, are left out.
   */
  public String readPreferancesFromDefaultFile()
  {
      StringBuilder stringBuilder = new StringBuilder();
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
      Map<String,?> keys = prefs.getAll();

      for(Map.Entry<String,?> entry : keys.entrySet()) {

          Object v = entry.getValue();
          String key = entry.getKey();
          if (v instanceof Boolean) {
              stringBuilder.append( key + SEP + prefs.getBoolean(key, false) + SEP_SIGN + BOOLEAN).append(",\n");
          }
          else if (v instanceof Float) {

            stringBuilder.append(key + SEP + prefs.getFloat(key, 0) + SEP_SIGN + FLOAT ).append(",\n") ;
          }
          else if (v instanceof Integer) {
              stringBuilder.append( key + SEP + prefs.getInt(key, 0) + SEP_SIGN + INT ).append(",\n");
          }
          else if (v instanceof Long) {

            // Long entries whose key contains "launch-component" are left out of the dump.
            if (!key.contains("launch-component")){
            stringBuilder.append( key + SEP + prefs.getLong(key, 0) + SEP_SIGN + LONG ).append(",\n");
            }
          }
          else if (v instanceof String) {
              stringBuilder.append( key + SEP + prefs.getString(key, "") + SEP_SIGN + STRING).append(",\n");
          }


      }

      return stringBuilder.toString();

  }

  /**
   * Parses the dump format into key and "value///-Type" strings. The input must end with the
   * two-character ",\n" terminator, which is cut off before splitting. For example,
   * "a!1///-Int,\nb!x///-String,\n" becomes a→"1///-Int" and b→"x///-String".
   */
  public static Map<String,?> convert(String str)
  {
      str=str.substring(0, str.length() - 2);
      String entrySeparator = ",\n";
      String[] tokens = str.split(entrySeparator);
      Map<String,String> map = new HashMap<String,String>();
      for (int x=0;x<tokens.length;x++) {
          // Only the first "!" ends the key; the value may hold more.
          String[] split = tokens[x].split("!", 2);
          map.put(split[0], split[1]);
      }
      return map;
  }
    /**
     * Keys ("positionId-cell-screen") of cells that restoreShortcuts refilled during the current
     * restore. writeFileFromDropboxToPrefrences uses it to find the cells to clear.
     */
    ArrayList<String> positionIds;

  /**
   * Restores the dump format into the default preferences, rebuilds the shortcut cells named in it
   * and clears the cells it does not mention. The listener is then always told kTaskDoneRestore.
   */
  public void writeFileFromDropboxToPrefrences(String str)
  {
      positionIds = new ArrayList<>();
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
      SharedPreferences.Editor prefEdit = prefs.edit();
      // Blanks screens 0–3, cells 0–5 by writing the " " placeholder and shortcut id -1 before any
      // entry is replayed.
      for (int s = 0; s < 4; s++)
      {
          for (int i = 0; i < 6; i++)
          {
              Log.e("***", "@writeFileFromDropPref=" + "cellpositin=" + i + "-screen id=" + s);
              PreferencesStorage.SaveShortcutPrefernce("positionId-" + i + "-" + s, " ", context);
              PreferencesStorage.saveShortcut(this.context, -1, i, s);
          }
      }

      Map<String,?> keys = Backup.convert(str);

      for(Map.Entry<String,?> entry : keys.entrySet())
      {
          String key = entry.getKey();
          // value[0] is the stored text and value[1] the type name. For example, "90///-Int"
          // becomes putInt(key, 90).
          String[] value = entry.getValue().toString().split(SEP_SIGN);

          if(value[1].equalsIgnoreCase(BOOLEAN)) {
              prefEdit.putBoolean(key, Boolean.parseBoolean(value[0]));
          }
          else if(value[1].equalsIgnoreCase(FLOAT)) {
              prefEdit.putFloat(key, Float.parseFloat(value[0]));
          }
          else if(value[1].equalsIgnoreCase(INT)) {
              prefEdit.putInt(key, Integer.parseInt(value[0]));
          }
          else if(value[1].equalsIgnoreCase(LONG)) {
              prefEdit.putLong(key, Long.parseLong(value[0]));
          }
          else if(value[1].equalsIgnoreCase(STRING)) {
              prefEdit.putString(key, value[0]);
              // Shortcut cells are rebuilt immediately by rejoining the entry as "key!value", the
              // shape restoreShortcuts splits.
              if(entry.getKey().contains("positionId"))
              {
                  restoreShortcuts(key+SEP+value[0]);
              }

          }
      }

      // Walks screens 0–4, cells 0–5 and clears each cell that no restored entry filled. Because
      // the editor has not been committed yet, prefs.getLong reads the launch-component id stored
      // before this restore, not one from the backup.
      for (int s = 0; s <= 4; s++)
      {
          for (int i = 0; i <= 5; i++)
          {
              if (!positionIds.contains("positionId-" + i + "-" + s))
              {
                  LauncherShortcutsModel launcherShortcutsModel = new LauncherShortcutsModel(context, s);
                  launcherShortcutsModel.dropShortcut(i);
                  long id = prefs.getLong("launch-component-" + i + "-" + s, -1);
                  LauncherModel mModel = new LauncherModel( context);
                  mModel.deleteItemFromDatabase(id);
                  launcherShortcutsModel.dropShortcutId(i);
              }

          }
      }
      // Every preference from the backup is written here in one commit, after the shortcut work
      // above.
      prefEdit.commit();
      if (getBackupListener() != null)
      {
          getBackupListener().onCompleted(this, kTaskDoneRestore);
      }
  }

  /**
   * Restores the line format, but only when the lines contain every key in keysToCheck. It returns
   * true when it wrote preferences, or when the key list is empty. If it returns false, nothing
   * was changed.
   */
  public boolean readSharedPrefsBackupFromStrings(String[] lines)
  {
    ArrayList<String> listKeys = new ArrayList<String>();
    ArrayList<String> listValues = new ArrayList<String>();
    ArrayList<String> listDataTypes = new ArrayList<String>();
    ArrayList<String> keysIncoming = new ArrayList<String>();

      if (positionIds == null) positionIds = new ArrayList<>();

      for (int x = 0; x < lines.length; x++)
    {
      String line = lines[x];
      // key!value!type: the key ends at the first "!", the type starts after the last, so the
      // value may hold "!" itself.
      int valueStart = line.indexOf(SEP), typeStart = line.lastIndexOf(SEP);
      // Splits at the first and last "!", so "skin-1!a!b!xs" gives key "skin-1", value "a!b" and
      // code "xs". A line with fewer than two "!" gives no fields and is skipped.
      String[] fields = valueStart < typeStart ? new String[] {line.substring(0, valueStart),
              line.substring(valueStart + 1, typeStart), line.substring(typeStart + 1)} : new String[0];
      if (fields.length != 3) continue;

      boolean matchesKey = false;
      for (int i = 0; i < keysToCheck.size(); i++)
      {
        KVPair pair = keysToCheck.get(i);
        if (pair.getKey().equals(fields[0]) )
        {
          matchesKey = true;
          break;
        }
      }

      if (matchesKey == true)
      {
        listKeys.add(fields[0]);
        listValues.add(fields[1]);
        listDataTypes.add(fields[2]);
        // keysIncoming stops growing once it holds as many entries as keysToCheck, duplicate keys
        // included, so the count below sees only keys from lines up to that point.
        if (keysIncoming.size() < keysToCheck.size()) keysIncoming.add(fields[0]);
      }
    }

    // Counts each expected key at most once. With the 80-key default list, all 80 must appear for
    // the restore to go ahead.
    int checkCount = 0;
    for (int i = 0; i < keysToCheck.size(); i++)
    {
      KVPair pair = keysToCheck.get(i);
      for (int j = 0; j < keysIncoming.size(); j++)
      {
        if (keysIncoming.get(j).equals(pair.getKey()))
        {
          checkCount++;
          break;
        }
      }
    }

    boolean isOk = false;
    // For a store name other than the default, the key list is empty, so 0 equals 0 and this
    // branch still blanks and replays the shortcuts while writing no preferences.
    if (checkCount == getMaxKeyCount())
    {
      // authorize: every expected key is present in the backup; only then are the shortcuts replaced
      for (int s = 0; s < 4; s++)
      {
          for (int i = 0; i < 6; i++)
          {
              Log.e("cell*", "@readsharedPrfBackFromString=" + "cellpositin=" + i + "-screen id=" + s);
              PreferencesStorage.SaveShortcutPrefernce("positionId-" + i + "-" + s, " ", context);
              PreferencesStorage.saveShortcut(this.context, -1, i, s);
          }
      }
      // Every raw line is passed, not only listed keys. restoreShortcuts ignores lines without
      // "positionId" and takes the value between the first and second "!".
      for (int x = 0; x < lines.length; x++) restoreShortcuts(lines[x]);
      SharedPreferences sp = getSharePref();
      SharedPreferences.Editor editor = sp.edit();
      String dataType;

      // A malformed xi or xl value throws NumberFormatException here, after the shortcut grid has
      // been rewritten and before the commit.
      for (int i = 0; i < listKeys.size(); i++)
      {
          dataType = listDataTypes.get(i);
          if (dataType.equals("xs"))
          {
              editor.putString(listKeys.get(i), listValues.get(i));
          }
          else if (dataType.equals("xi"))
          {
              String value = listValues.get(i);
              editor.putInt(listKeys.get(i), Integer.parseInt(value));
          }
          else if (dataType.equals("xb"))
          {
              String value = listValues.get(i);
              editor.putBoolean(listKeys.get(i), Boolean.parseBoolean(value));
          }
          else if (dataType.equals("xl"))
          {
              String value = listValues.get(i);
              editor.putLong(listKeys.get(i), Long.parseLong(value));
          }
      }

      editor.commit();
      isOk = true;
    }

    return isOk;
  }

  /**
   * Returns the 80 key and type-code pairs for the default store, and an empty list for any other
   * name.
   */
  public static ArrayList<KVPair> getKeysToCheckForPrefName(String prefName)
  {
    ArrayList<KVPair> k2c = new ArrayList<KVPair>();

    if (prefName.equals(kDefaultPreferenceName))
    {
      k2c.add(KVPair.makePair("mode-force-state", "xb"));
      // Keys containing "%d" are added as written. Nothing here fills in the placeholder.
      k2c.add(KVPair.makePair("icons-mono-%d", "xb"));
      k2c.add(KVPair.makePair("incar-mode-enabled", "xb"));
      k2c.add(KVPair.makePair("power-bt-enable", "xb"));
      k2c.add(KVPair.makePair("power-bt-disable", "xb"));
      k2c.add(KVPair.makePair("headset-required", "xb"));
      k2c.add(KVPair.makePair("power-required", "xb"));
      k2c.add(KVPair.makePair("screen-timeout", "xb"));
      k2c.add(KVPair.makePair("bluetooth", "xb"));

      k2c.add(KVPair.makePair("adjust-volume-level", "xb"));
      k2c.add(KVPair.makePair("auto_speaker", "xb"));
        k2c.add(KVPair.makePair("auto_answer", "xs"));
      k2c.add(KVPair.makePair("activate-car-mode", "xb"));

      k2c.add(KVPair.makePair("KPH-mode-enabled", "xb"));
      k2c.add(KVPair.makePair("Tactile-mode-enabled", "xb"));

        k2c.add(KVPair.makePair("audio_speaker", "xb"));
        k2c.add(KVPair.makePair("clock_format", "xb"));
        k2c.add(KVPair.makePair("notifiocation-hide", "xb"));
        k2c.add(KVPair.makePair("gps_on", "xb"));
        k2c.add(KVPair.makePair("internet_data", "xb"));

        k2c.add(KVPair.makePair("incoming_message_on", "xb"));
        k2c.add(KVPair.makePair("incoming_message_off", "xb"));
        k2c.add(KVPair.makePair("incoming_message_on_1", "xb"));
        k2c.add(KVPair.makePair("incoming_message_on_2", "xb"));

      k2c.add(KVPair.makePair("SMS", "xb"));
      k2c.add(KVPair.makePair("MESSAGE", "xb"));

      k2c.add(KVPair.makePair("voyager_buttons", "xb"));

      k2c.add(KVPair.makePair("home_launcher_cmp", "xs"));
      k2c.add(KVPair.makePair("notif-component-%d", "xs"));

      k2c.add(KVPair.makePair("launch-component-%d", "xs"));

      k2c.add(KVPair.makePair("icons-theme-%d", "xs"));
      k2c.add(KVPair.makePair("bt-device-addresses", "xs"));
      k2c.add(KVPair.makePair("brightness", "xs"));
      k2c.add(KVPair.makePair("volume-level", "xi"));

        k2c.add(KVPair.makePair("wi-fi", "xs"));

      k2c.add(KVPair.makePair( "bg-color-1", "xi"));
      k2c.add(KVPair.makePair( "font-color-1", "xi"));
      k2c.add(KVPair.makePair( "font-size-1", "xi"));
      k2c.add(KVPair.makePair("skin-1", "xs"));
        k2c.add(KVPair.makePair("icons-scale-1", "xs"));

      k2c.add(KVPair.makePair("autorun-app", "xs"));

      // Shortcut cell keys use the form positionId-cell-screen, covering cells 0–5 on screens 0–4.
      k2c.add(KVPair.makePair("positionId-0-0", "xs"));
      k2c.add(KVPair.makePair("positionId-1-0", "xs"));
      k2c.add(KVPair.makePair("positionId-2-0", "xs"));
      k2c.add(KVPair.makePair("positionId-3-0", "xs"));
      k2c.add(KVPair.makePair("positionId-4-0", "xs"));
      k2c.add(KVPair.makePair("positionId-5-0", "xs"));

        k2c.add(KVPair.makePair("positionId-0-1", "xs"));
        k2c.add(KVPair.makePair("positionId-1-1", "xs"));
        k2c.add(KVPair.makePair("positionId-2-1", "xs"));
        k2c.add(KVPair.makePair("positionId-3-1", "xs"));
        k2c.add(KVPair.makePair("positionId-4-1", "xs"));
        k2c.add(KVPair.makePair("positionId-5-1", "xs"));

        k2c.add(KVPair.makePair("positionId-0-2", "xs"));
        k2c.add(KVPair.makePair("positionId-1-2", "xs"));
        k2c.add(KVPair.makePair("positionId-2-2", "xs"));
        k2c.add(KVPair.makePair("positionId-3-2", "xs"));
        k2c.add(KVPair.makePair("positionId-4-2", "xs"));
        k2c.add(KVPair.makePair("positionId-5-2", "xs"));

        k2c.add(KVPair.makePair("positionId-0-3", "xs"));
        k2c.add(KVPair.makePair("positionId-1-3", "xs"));
        k2c.add(KVPair.makePair("positionId-2-3", "xs"));
        k2c.add(KVPair.makePair("positionId-3-3", "xs"));
        k2c.add(KVPair.makePair("positionId-4-3", "xs"));
        k2c.add(KVPair.makePair("positionId-5-3", "xs"));

        k2c.add(KVPair.makePair("positionId-0-4", "xs"));
        k2c.add(KVPair.makePair("positionId-1-4", "xs"));
        k2c.add(KVPair.makePair("positionId-2-4", "xs"));
        k2c.add(KVPair.makePair("positionId-3-4", "xs"));
        k2c.add(KVPair.makePair("positionId-4-4", "xs"));
        k2c.add(KVPair.makePair("positionId-5-4", "xs"));

      k2c.add(KVPair.makePair("fs-enabled", "xb"));
        k2c.add(KVPair.makePair("fs-small", "xb"));
      k2c.add(KVPair.makePair("fs-transparent", "xb"));
      k2c.add(KVPair.makePair("VOLUME", "xb"));
      k2c.add(KVPair.makePair("ANALOG_MAIN", "xb"));
      k2c.add(KVPair.makePair("FAV_CONTACT", "xb"));
      k2c.add(KVPair.makePair("ANALOG", "xb"));

        k2c.add(KVPair.makePair("SMS1", "xs"));
        k2c.add(KVPair.makePair("SMS2", "xs"));

    }
    return k2c;
  }

    /**
     * Rebuilds one shortcut cell from "positionId-cell-screen!value", where value is either the "
     * " placeholder or "screenId~position~isApp~…". The key is recorded in positionIds, so that
     * list must already exist.
     */
    public void restoreShortcuts(String str)
    {
        if (str.contains("positionId"))
        {
            // Only the text between the first and second "!" is read as the cell value.
            String[] keys = str.split("!");
            // The single-space placeholder written by the blanking loops marks an empty cell,
            // which the else branch clears.
            if (!keys[1].equalsIgnoreCase(" "))
            {
                // value format: screenId~position~isAppShortcut~package|uri~class|name[~icon]
                String[] s = keys[1].split("~");
                boolean isAppShortcut = Boolean.parseBoolean(s[2]);
                int mScreenId = Integer.parseInt(s[0]);
                int position = Integer.parseInt(s[1]);

                if (isAppShortcut)
                {
                    String packageName = s[3];
                    String className = s[4];
                    // Two of the app's own activities are rebuilt from built-in icon and title
                    // resources rather than resolved through fillScreen.
                    if (className.equalsIgnoreCase("com.selvira.carhome.DockModeActivity"))
                    {
                        ComponentName component = new ComponentName("com.selvira.carhome", "com.selvira.carhome.DockModeActivity");
                        ShortcutInfo info = ShortcutInfoUtils.createCustomShortcut(this.context, component,
                                R.drawable.ic_dockmode,
                                R.string.dock_mode_activity);

                        new LauncherShortcutsModel(this.context, mScreenId).saveShortcut(position, info);
                        PreferencesStorage.SaveShortcutPrefernce("positionId-" + position+"-"+mScreenId,  (mScreenId + ""+"~"+ position+"~"+true+"~"+component.getPackageName()+"~"+component.getClassName()), this.context);
                    }
                    else  if (className.equalsIgnoreCase("com.selvira.carhome.prefs.ConfigurationItCanWait"))
                    {
                        ComponentName component = new ComponentName("com.selvira.carhome", "com.selvira.carhome.prefs.ConfigurationItCanWait");
                        ShortcutInfo info = ShortcutInfoUtils.createCustomShortcut(this.context, component,
                                R.drawable.it_can_wait_icon,
                                R.string.it_can_wait);

                        new LauncherShortcutsModel(this.context, mScreenId).saveShortcut(position, info);
                        PreferencesStorage.SaveShortcutPrefernce("positionId-" + position+"-"+mScreenId,  (mScreenId + ""+"~"+ position+"~"+true+"~"+component.getPackageName()+"~"+component.getClassName()), this.context);
                    }
                    else
                    {
                        // Any other component goes through fillScreen, which saves the cell only
                        // if the component can be resolved.
                        ComponentName[] list = new ComponentName[1];
                        list[0] = new ComponentName(packageName,
                                className);
                        fillScreen(list, position, mScreenId);
                    }
                }
                else
                {
                    // Non-app shortcuts carry an intent URI, a title and an optional Base64 icon
                    // as the sixth field.
                    String dataUri = s[3];
                    String name = s[4];
                    String icon = s.length > 5 ? s[5] : null;
                    // A missing or undecodable icon leaves the shortcut with a null bitmap.
                    Bitmap bmp = icon == null ? null : StringToBitMap(icon);
                    Intent i = null;
                    try
                    {
                        i = Intent.parseUri(dataUri, 0);
                    }
                    catch (URISyntaxException e)
                    {

                        e.printStackTrace();
                    }
                    ShortcutInfo info = new ShortcutInfo();
                    info.intent = i;
                    info.title = name;
                    info.mIcon = bmp;
                    new LauncherShortcutsModel(this.context, mScreenId).saveShortcut(position, info);
                    // The cell preference is rewritten in the same tilde format, keeping the icon
                    // field only if one was given.
                    PreferencesStorage.SaveShortcutPrefernce("positionId-" + position+"-"+mScreenId,  (mScreenId + ""+"~"+ position+"~"+false+"~"+i.toUri(0)+"~"+name+(icon == null ? "" : "~"+icon)), this.context);
                }
                // The key is recorded even when fillScreen saved nothing, so the cleanup pass in
                // writeFileFromDropboxToPrefrences will not clear that cell.
                positionIds.add("positionId-" + position+"-"+mScreenId);
            }
            else
            {
                // For "positionId-2-1", the split gives cell 2 and screen 1. The cell's shortcut
                // and id are dropped, and the database item whose id is stored under
                // "launch-component-2-1" (default -1) is deleted.
                String[] keyParts = keys[0].split("-");
                LauncherShortcutsModel launcherShortcutsModel = new LauncherShortcutsModel(this.context, Integer.parseInt(keyParts[2]));
                launcherShortcutsModel.dropShortcut(Integer.parseInt(keyParts[1]));
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                long id = prefs.getLong("launch-component-" + keyParts[1] + "-" + keyParts[2], -1);
                LauncherModel mModel = new LauncherModel( this.context);
                mModel.deleteItemFromDatabase(id);
                launcherShortcutsModel.dropShortcutId(Integer.parseInt(keyParts[1]));
            }
        }
    }

    /**
     * Decodes Base64 text into a bitmap. A Base64 decoding error is caught and returns null, and
     * bytes that are not an image also give null from decodeByteArray.
     */
    public Bitmap StringToBitMap(String encodedString)
    {
        Bitmap bitmap = null;
        try
        {
            byte[] decodedBytes = Base64.decode(encodedString, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            return bitmap;
        }
        catch (Exception e) {
            e.getMessage();
            return bitmap;
        }
    }

    /**
     * Saves an app shortcut for components[0] into the given cell and rewrites its positionId
     * preference. Any further array entries are ignored.
     */
    private void fillScreen(ComponentName[] components, int cell, int screenId)
    {
        Intent data = new Intent();
        ShortcutInfo info = null;
        ComponentName component = components[0];
        data.setComponent(component);
        // When the component does not resolve to an available activity, the cell keeps whatever
        // the blanking loop wrote.
        if (IntentUtils.isIntentAvailable(this.context, data))
        {
            Log.d("CarHomeWidget", "Init shortcut - " + info + " Widget - " + screenId);
            info = ShortcutInfoUtils.infoFromApplicationIntent(this.context, data);
            new LauncherShortcutsModel(this.context, screenId).saveShortcut(cell, info);
            PreferencesStorage.SaveShortcutPrefernce("positionId-" + cell+"-"+screenId,  (screenId + ""+"~"+ cell+"~"+true+"~"+data.getComponent().getPackageName()+"~"+data.getComponent().getClassName()), this.context);
        }
    }

  /**
   * Entry point for the line format, split on "\n" as prepareStringToWriteFromSharedPrefs joins
   * it. The listener hears kTaskDoneRestore only when the restore went ahead.
   */
  public void restoreFromFileDataString(String fileDataString)
  {
    String[] strings = fileDataString.split("\n");
    boolean restored = readSharedPrefsBackupFromStrings(strings);

    if (restored && getBackupListener() != null) getBackupListener().onCompleted(this, kTaskDoneRestore);
  }

  /**
   * Called once a restore finishes, with the Backup instance and a task id such as
   * kTaskDoneRestore.
   */
  public static interface BackupListener
  {
    public void onCompleted(Backup backup, int taskId);
  }
}
