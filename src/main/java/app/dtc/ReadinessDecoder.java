/*
 * Decodes space-separated hex byte strings into bit flags, then turns those flags into lists of
 * two-digit PID codes with localized descriptions, or into an eleven-slot readiness status array.
 * The constructor loads every description from the app resources through the given Context.
 * parseGroup00, parseGroup20 and parseGroup40 each unpack four bytes into a 32-flag array and pass
 * it to collectCodes, which fills the public result lists. Only the group-00 call clears those
 * lists, so it must run first and the other two append. The two readiness methods share the
 * readinessA, readinessB and readinessC arrays, and parseFirstByte reads only the leading byte of
 * a reply.
 */
package app.dtc;

import android.content.Context;
import android.util.Log;

import fr.rallanix.rallanix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ReadinessDecoder
{
  /**
   * Supported codes that get a description, in flag order. This list and the two description lists
   * are parallel: every add to codeList is paired with one add to each of them, so index k in all
   * three refers to the same code.
   */
  public ArrayList codeList;
  /**
   * Description for the code at the same index in codeList, taken from descriptionMap.
   */
  public ArrayList descriptionList;
  /**
   * Second description for the code at the same index in codeList, taken from descriptionMapAlt.
   */
  public ArrayList descriptionListAlt;
  /**
   * Keyed by uppercase two-digit hex code strings, the form collectCodes produces, so map lookups
   * match without further conversion.
   */
  private HashMap descriptionMap;
  /**
   * Holds the same key set as descriptionMap, so for any code either map gives a value or neither
   * does.
   */
  private HashMap descriptionMapAlt;
  /**
   * After parseGroup00, index i holds the flag for PID i + 1, most significant bit of the first
   * byte at index 0; each entry is 0 or 1 for byte values up to FF.
   */
  private Integer[] bits00 = new Integer[32];
  /**
   * Flags from parseGroup20; index i stands for PID i + 33 (hex 21 to 40).
   */
  private Integer[] bits20 = new Integer[32];
  /**
   * Flags from parseGroup40; index i stands for PID i + 65 (hex 41 to 60).
   */
  private Integer[] bits40 = new Integer[32];
  private Integer[] bits60 = new Integer[32];

  /**
   * Lookup table filled in the constructor, keyed by the strings "1", "2", "4" and "8"; this class
   * only fills it.
   */
  public HashMap pid0103Map;
  /**
   * Same key set as pid0103Map, with its own resource strings; filled here and read elsewhere.
   */
  public HashMap pid0112Map;
  /**
   * Keyed by the unpadded decimal strings "0" to "23"; filled here and read elsewhere.
   */
  public HashMap pid0151Map;
  /**
   * Receives 03, 12 and 51 when they are flagged. These codes go here instead of into codeList and
   * get no description entry.
   */
  public ArrayList specialCodes;
  /**
   * Receives 13 and 1D when flagged, again without a description entry.
   */
  public ArrayList otherCodes;
  /**
   * Bits of parts[1] from the last status call, least significant bit at index 0. These are
   * fields, not locals, so a later call that fails to parse a byte leaves the previous call's
   * flags in place.
   */
  private Integer[] readinessA = new Integer[32];
  /**
   * Bits of parts[2] from the last status call; supported flags for result slots 3 to 10.
   */
  private Integer[] readinessB = new Integer[32];
  /**
   * Bits of parts[3] from the last status call; status flags for result slots 3 to 10.
   */
  private Integer[] readinessC = new Integer[32];

  public ReadinessDecoder(Context paramContext)
  {
    // Every Integer slot is set to 0 so that later reads unbox a value instead of null. If a
    // readiness method reads a flag its parse never set, it gets 0 and reports NA, where a null
    // would throw during unboxing and end the loop early.
    for (int i = 0; i < 32; i++)
    {
      this.bits00[i] = 0;
      this.bits20[i] = 0;
      this.bits40[i] = 0;
      this.bits60[i] = 0;
      this.readinessB[i] = 0;
      this.readinessC[i] = 0;
      this.readinessA[i] = 0;
    }
    this.descriptionList = new ArrayList();
    this.descriptionListAlt = new ArrayList();
    this.codeList = new ArrayList();
    this.descriptionMap = new HashMap();
    this.descriptionMapAlt = new HashMap();
    this.specialCodes = new ArrayList();
    this.pid0103Map = new HashMap();
    this.pid0112Map = new HashMap();
    this.pid0151Map = new HashMap();
    this.otherCodes = new ArrayList();

    // Keys run over every two-digit hex value from 01 to 5F, except 20, 40 and 4F. 4F is split
    // into the four keys 4F1 to 4F4, which collectCodes adds together whenever flag 4F is set.
    this.descriptionMap.put("01", paramContext.getResources().getString(R.string.MODE01_01));
    this.descriptionMap.put("02", paramContext.getResources().getString(R.string.MODE01_02));
    this.descriptionMap.put("03", paramContext.getResources().getString(R.string.MODE01_03));
    this.descriptionMap.put("04", paramContext.getResources().getString(R.string.MODE01_04));
    this.descriptionMap.put("05", paramContext.getResources().getString(R.string.MODE01_05));
    this.descriptionMap.put("06", paramContext.getResources().getString(R.string.MODE01_06));
    this.descriptionMap.put("07", paramContext.getResources().getString(R.string.MODE01_07));
    this.descriptionMap.put("08", paramContext.getResources().getString(R.string.MODE01_08));
    this.descriptionMap.put("09", paramContext.getResources().getString(R.string.MODE01_09));
    this.descriptionMap.put("0A", paramContext.getResources().getString(R.string.MODE01_0A));
    this.descriptionMap.put("0B", paramContext.getResources().getString(R.string.MODE01_0B));
    this.descriptionMap.put("0C", paramContext.getResources().getString(R.string.MODE01_0C));
    this.descriptionMap.put("0D", paramContext.getResources().getString(R.string.MODE01_0D));
    this.descriptionMap.put("0E", paramContext.getResources().getString(R.string.MODE01_0E));
    this.descriptionMap.put("0F", paramContext.getResources().getString(R.string.MODE01_0F));
    this.descriptionMap.put("10", paramContext.getResources().getString(R.string.MODE01_10));
    this.descriptionMap.put("11", paramContext.getResources().getString(R.string.MODE01_11));
    this.descriptionMap.put("12", paramContext.getResources().getString(R.string.MODE01_12));
    this.descriptionMap.put("13", paramContext.getResources().getString(R.string.MODE01_13));
    this.descriptionMap.put("14", paramContext.getResources().getString(R.string.MODE01_14));
    this.descriptionMap.put("15", paramContext.getResources().getString(R.string.MODE01_15));
    this.descriptionMap.put("16", paramContext.getResources().getString(R.string.MODE01_16));
    this.descriptionMap.put("17", paramContext.getResources().getString(R.string.MODE01_17));
    this.descriptionMap.put("18", paramContext.getResources().getString(R.string.MODE01_18));
    this.descriptionMap.put("19", paramContext.getResources().getString(R.string.MODE01_19));
    this.descriptionMap.put("1A", paramContext.getResources().getString(R.string.MODE01_1A));
    this.descriptionMap.put("1B", paramContext.getResources().getString(R.string.MODE01_1B));
    this.descriptionMap.put("1C", paramContext.getResources().getString(R.string.MODE01_1C));
    this.descriptionMap.put("1D", paramContext.getResources().getString(R.string.MODE01_1D));
    this.descriptionMap.put("1E", paramContext.getResources().getString(R.string.MODE01_1E));
    this.descriptionMap.put("1F", paramContext.getResources().getString(R.string.MODE01_1F));
    this.descriptionMap.put("21", paramContext.getResources().getString(R.string.MODE01_21));
    this.descriptionMap.put("22", paramContext.getResources().getString(R.string.MODE01_22));
    this.descriptionMap.put("23", paramContext.getResources().getString(R.string.MODE01_23));
    this.descriptionMap.put("24", paramContext.getResources().getString(R.string.MODE01_24));
    this.descriptionMap.put("25", paramContext.getResources().getString(R.string.MODE01_25));
    this.descriptionMap.put("26", paramContext.getResources().getString(R.string.MODE01_26));
    this.descriptionMap.put("27", paramContext.getResources().getString(R.string.MODE01_27));
    this.descriptionMap.put("28", paramContext.getResources().getString(R.string.MODE01_28));
    this.descriptionMap.put("29", paramContext.getResources().getString(R.string.MODE01_29));
    this.descriptionMap.put("2A", paramContext.getResources().getString(R.string.MODE01_2A));
    this.descriptionMap.put("2B", paramContext.getResources().getString(R.string.MODE01_2B));
    this.descriptionMap.put("2C", paramContext.getResources().getString(R.string.MODE01_2C));
    this.descriptionMap.put("2D", paramContext.getResources().getString(R.string.MODE01_2D));
    this.descriptionMap.put("2E", paramContext.getResources().getString(R.string.MODE01_2E));
    this.descriptionMap.put("2F", paramContext.getResources().getString(R.string.MODE01_2F));
    this.descriptionMap.put("30", paramContext.getResources().getString(R.string.MODE01_30));
    this.descriptionMap.put("31", paramContext.getResources().getString(R.string.MODE01_31));
    this.descriptionMap.put("32", paramContext.getResources().getString(R.string.MODE01_32));
    this.descriptionMap.put("33", paramContext.getResources().getString(R.string.MODE01_33));
    this.descriptionMap.put("34", paramContext.getResources().getString(R.string.MODE01_34));
    this.descriptionMap.put("35", paramContext.getResources().getString(R.string.MODE01_35));
    this.descriptionMap.put("36", paramContext.getResources().getString(R.string.MODE01_36));
    this.descriptionMap.put("37", paramContext.getResources().getString(R.string.MODE01_37));
    this.descriptionMap.put("38", paramContext.getResources().getString(R.string.MODE01_38));
    this.descriptionMap.put("39", paramContext.getResources().getString(R.string.MODE01_39));
    this.descriptionMap.put("3A", paramContext.getResources().getString(R.string.MODE01_3A));
    this.descriptionMap.put("3B", paramContext.getResources().getString(R.string.MODE01_3B));
    this.descriptionMap.put("3C", paramContext.getResources().getString(R.string.MODE01_3C));
    this.descriptionMap.put("3D", paramContext.getResources().getString(R.string.MODE01_3D));
    this.descriptionMap.put("3E", paramContext.getResources().getString(R.string.MODE01_3E));
    this.descriptionMap.put("3F", paramContext.getResources().getString(R.string.MODE01_3F));
    this.descriptionMap.put("41", paramContext.getResources().getString(R.string.MODE01_41));
    this.descriptionMap.put("42", paramContext.getResources().getString(R.string.MODE01_42));
    this.descriptionMap.put("43", paramContext.getResources().getString(R.string.MODE01_43));
    this.descriptionMap.put("44", paramContext.getResources().getString(R.string.MODE01_44));
    this.descriptionMap.put("45", paramContext.getResources().getString(R.string.MODE01_45));
    this.descriptionMap.put("46", paramContext.getResources().getString(R.string.MODE01_46));
    this.descriptionMap.put("47", paramContext.getResources().getString(R.string.MODE01_47));
    this.descriptionMap.put("48", paramContext.getResources().getString(R.string.MODE01_48));
    this.descriptionMap.put("49", paramContext.getResources().getString(R.string.MODE01_49));
    this.descriptionMap.put("4A", paramContext.getResources().getString(R.string.MODE01_4A));
    this.descriptionMap.put("4B", paramContext.getResources().getString(R.string.MODE01_4B));
    this.descriptionMap.put("4C", paramContext.getResources().getString(R.string.MODE01_4C));
    this.descriptionMap.put("4D", paramContext.getResources().getString(R.string.MODE01_4D));
    this.descriptionMap.put("4E", paramContext.getResources().getString(R.string.MODE01_4E));
    this.descriptionMap.put("4F1", paramContext.getResources().getString(R.string.MODE01_4F1));
    this.descriptionMap.put("4F2", paramContext.getResources().getString(R.string.MODE01_4F2));
    this.descriptionMap.put("4F3", paramContext.getResources().getString(R.string.MODE01_4F3));
    this.descriptionMap.put("4F4", paramContext.getResources().getString(R.string.MODE01_4F4));
    this.descriptionMap.put("50", paramContext.getResources().getString(R.string.MODE01_50));
    this.descriptionMap.put("51", paramContext.getResources().getString(R.string.MODE01_51));
    this.descriptionMap.put("52", paramContext.getResources().getString(R.string.MODE01_52));
    this.descriptionMap.put("53", paramContext.getResources().getString(R.string.MODE01_53));
    this.descriptionMap.put("54", paramContext.getResources().getString(R.string.MODE01_54));
    this.descriptionMap.put("55", paramContext.getResources().getString(R.string.MODE01_55));
    this.descriptionMap.put("56", paramContext.getResources().getString(R.string.MODE01_56));
    this.descriptionMap.put("57", paramContext.getResources().getString(R.string.MODE01_57));
    this.descriptionMap.put("58", paramContext.getResources().getString(R.string.MODE01_58));
    this.descriptionMap.put("59", paramContext.getResources().getString(R.string.MODE01_59));
    this.descriptionMap.put("5A", paramContext.getResources().getString(R.string.MODE01_5A));
    this.descriptionMap.put("5B", paramContext.getResources().getString(R.string.MODE01_5B));
    this.descriptionMap.put("5C", paramContext.getResources().getString(R.string.MODE01_5C));
    this.descriptionMap.put("5D", paramContext.getResources().getString(R.string.MODE01_5D));
    this.descriptionMap.put("5E", paramContext.getResources().getString(R.string.MODE01_5E));
    this.descriptionMap.put("5F", paramContext.getResources().getString(R.string.MODE01_5F));


    // Same key list as above, read from the A_ prefixed resources, so descriptionListAlt lines up
    // one to one with descriptionList.
    this.descriptionMapAlt.put("01", paramContext.getResources().getString(R.string.A_MODE01_01));
    this.descriptionMapAlt.put("02", paramContext.getResources().getString(R.string.A_MODE01_02));
    this.descriptionMapAlt.put("03", paramContext.getResources().getString(R.string.A_MODE01_03));
    this.descriptionMapAlt.put("04", paramContext.getResources().getString(R.string.A_MODE01_04));
    this.descriptionMapAlt.put("05", paramContext.getResources().getString(R.string.A_MODE01_05));
    this.descriptionMapAlt.put("06", paramContext.getResources().getString(R.string.A_MODE01_06));
    this.descriptionMapAlt.put("07", paramContext.getResources().getString(R.string.A_MODE01_07));
    this.descriptionMapAlt.put("08", paramContext.getResources().getString(R.string.A_MODE01_08));
    this.descriptionMapAlt.put("09", paramContext.getResources().getString(R.string.A_MODE01_09));
    this.descriptionMapAlt.put("0A", paramContext.getResources().getString(R.string.A_MODE01_0A));
    this.descriptionMapAlt.put("0B", paramContext.getResources().getString(R.string.A_MODE01_0B));
    this.descriptionMapAlt.put("0C", paramContext.getResources().getString(R.string.A_MODE01_0C));
    this.descriptionMapAlt.put("0D", paramContext.getResources().getString(R.string.A_MODE01_0D));
    this.descriptionMapAlt.put("0E", paramContext.getResources().getString(R.string.A_MODE01_0E));
    this.descriptionMapAlt.put("0F", paramContext.getResources().getString(R.string.A_MODE01_0F));
    this.descriptionMapAlt.put("10", paramContext.getResources().getString(R.string.A_MODE01_10));
    this.descriptionMapAlt.put("11", paramContext.getResources().getString(R.string.A_MODE01_11));
    this.descriptionMapAlt.put("12", paramContext.getResources().getString(R.string.A_MODE01_12));
    this.descriptionMapAlt.put("13", paramContext.getResources().getString(R.string.A_MODE01_13));
    this.descriptionMapAlt.put("14", paramContext.getResources().getString(R.string.A_MODE01_14));
    this.descriptionMapAlt.put("15", paramContext.getResources().getString(R.string.A_MODE01_15));
    this.descriptionMapAlt.put("16", paramContext.getResources().getString(R.string.A_MODE01_16));
    this.descriptionMapAlt.put("17", paramContext.getResources().getString(R.string.A_MODE01_17));
    this.descriptionMapAlt.put("18", paramContext.getResources().getString(R.string.A_MODE01_18));
    this.descriptionMapAlt.put("19", paramContext.getResources().getString(R.string.A_MODE01_19));
    this.descriptionMapAlt.put("1A", paramContext.getResources().getString(R.string.A_MODE01_1A));
    this.descriptionMapAlt.put("1B", paramContext.getResources().getString(R.string.A_MODE01_1B));
    this.descriptionMapAlt.put("1C", paramContext.getResources().getString(R.string.A_MODE01_1C));
    this.descriptionMapAlt.put("1D", paramContext.getResources().getString(R.string.A_MODE01_1D));
    this.descriptionMapAlt.put("1E", paramContext.getResources().getString(R.string.A_MODE01_1E));
    this.descriptionMapAlt.put("1F", paramContext.getResources().getString(R.string.A_MODE01_1F));
    this.descriptionMapAlt.put("21", paramContext.getResources().getString(R.string.A_MODE01_21));
    this.descriptionMapAlt.put("22", paramContext.getResources().getString(R.string.A_MODE01_22));
    this.descriptionMapAlt.put("23", paramContext.getResources().getString(R.string.A_MODE01_23));
    this.descriptionMapAlt.put("24", paramContext.getResources().getString(R.string.A_MODE01_24));
    this.descriptionMapAlt.put("25", paramContext.getResources().getString(R.string.A_MODE01_25));
    this.descriptionMapAlt.put("26", paramContext.getResources().getString(R.string.A_MODE01_26));
    this.descriptionMapAlt.put("27", paramContext.getResources().getString(R.string.A_MODE01_27));
    this.descriptionMapAlt.put("28", paramContext.getResources().getString(R.string.A_MODE01_28));
    this.descriptionMapAlt.put("29", paramContext.getResources().getString(R.string.A_MODE01_29));
    this.descriptionMapAlt.put("2A", paramContext.getResources().getString(R.string.A_MODE01_2A));
    this.descriptionMapAlt.put("2B", paramContext.getResources().getString(R.string.A_MODE01_2B));
    this.descriptionMapAlt.put("2C", paramContext.getResources().getString(R.string.A_MODE01_2C));
    this.descriptionMapAlt.put("2D", paramContext.getResources().getString(R.string.A_MODE01_2D));
    this.descriptionMapAlt.put("2E", paramContext.getResources().getString(R.string.A_MODE01_2E));
    this.descriptionMapAlt.put("2F", paramContext.getResources().getString(R.string.A_MODE01_2F));
    this.descriptionMapAlt.put("30", paramContext.getResources().getString(R.string.A_MODE01_30));
    this.descriptionMapAlt.put("31", paramContext.getResources().getString(R.string.A_MODE01_31));
    this.descriptionMapAlt.put("32", paramContext.getResources().getString(R.string.A_MODE01_32));
    this.descriptionMapAlt.put("33", paramContext.getResources().getString(R.string.A_MODE01_33));
    this.descriptionMapAlt.put("34", paramContext.getResources().getString(R.string.A_MODE01_34));
    this.descriptionMapAlt.put("35", paramContext.getResources().getString(R.string.A_MODE01_35));
    this.descriptionMapAlt.put("36", paramContext.getResources().getString(R.string.A_MODE01_36));
    this.descriptionMapAlt.put("37", paramContext.getResources().getString(R.string.A_MODE01_37));
    this.descriptionMapAlt.put("38", paramContext.getResources().getString(R.string.A_MODE01_38));
    this.descriptionMapAlt.put("39", paramContext.getResources().getString(R.string.A_MODE01_39));
    this.descriptionMapAlt.put("3A", paramContext.getResources().getString(R.string.A_MODE01_3A));
    this.descriptionMapAlt.put("3B", paramContext.getResources().getString(R.string.A_MODE01_3B));
    this.descriptionMapAlt.put("3C", paramContext.getResources().getString(R.string.A_MODE01_3C));
    this.descriptionMapAlt.put("3D", paramContext.getResources().getString(R.string.A_MODE01_3D));
    this.descriptionMapAlt.put("3E", paramContext.getResources().getString(R.string.A_MODE01_3E));
    this.descriptionMapAlt.put("3F", paramContext.getResources().getString(R.string.A_MODE01_3F));
    this.descriptionMapAlt.put("41", paramContext.getResources().getString(R.string.A_MODE01_41));
    this.descriptionMapAlt.put("42", paramContext.getResources().getString(R.string.A_MODE01_42));
    this.descriptionMapAlt.put("43", paramContext.getResources().getString(R.string.A_MODE01_43));
    this.descriptionMapAlt.put("44", paramContext.getResources().getString(R.string.A_MODE01_44));
    this.descriptionMapAlt.put("45", paramContext.getResources().getString(R.string.A_MODE01_45));
    this.descriptionMapAlt.put("46", paramContext.getResources().getString(R.string.A_MODE01_46));
    this.descriptionMapAlt.put("47", paramContext.getResources().getString(R.string.A_MODE01_47));
    this.descriptionMapAlt.put("48", paramContext.getResources().getString(R.string.A_MODE01_48));
    this.descriptionMapAlt.put("49", paramContext.getResources().getString(R.string.A_MODE01_49));
    this.descriptionMapAlt.put("4A", paramContext.getResources().getString(R.string.A_MODE01_4A));
    this.descriptionMapAlt.put("4B", paramContext.getResources().getString(R.string.A_MODE01_4B));
    this.descriptionMapAlt.put("4C", paramContext.getResources().getString(R.string.A_MODE01_4C));
    this.descriptionMapAlt.put("4D", paramContext.getResources().getString(R.string.A_MODE01_4D));
    this.descriptionMapAlt.put("4E", paramContext.getResources().getString(R.string.A_MODE01_4E));
    this.descriptionMapAlt.put("4F1", paramContext.getResources().getString(R.string.A_MODE01_4F1));
    this.descriptionMapAlt.put("4F2", paramContext.getResources().getString(R.string.A_MODE01_4F2));
    this.descriptionMapAlt.put("4F3", paramContext.getResources().getString(R.string.A_MODE01_4F3));
    this.descriptionMapAlt.put("4F4", paramContext.getResources().getString(R.string.A_MODE01_4F4));
    this.descriptionMapAlt.put("50", paramContext.getResources().getString(R.string.A_MODE01_50));
    this.descriptionMapAlt.put("51", paramContext.getResources().getString(R.string.A_MODE01_51));
    this.descriptionMapAlt.put("52", paramContext.getResources().getString(R.string.A_MODE01_52));
    this.descriptionMapAlt.put("53", paramContext.getResources().getString(R.string.A_MODE01_53));
    this.descriptionMapAlt.put("54", paramContext.getResources().getString(R.string.A_MODE01_54));
    this.descriptionMapAlt.put("55", paramContext.getResources().getString(R.string.A_MODE01_55));
    this.descriptionMapAlt.put("56", paramContext.getResources().getString(R.string.A_MODE01_56));
    this.descriptionMapAlt.put("57", paramContext.getResources().getString(R.string.A_MODE01_57));
    this.descriptionMapAlt.put("58", paramContext.getResources().getString(R.string.A_MODE01_58));
    this.descriptionMapAlt.put("59", paramContext.getResources().getString(R.string.A_MODE01_59));
    this.descriptionMapAlt.put("5A", paramContext.getResources().getString(R.string.A_MODE01_5A));
    this.descriptionMapAlt.put("5B", paramContext.getResources().getString(R.string.A_MODE01_5B));
    this.descriptionMapAlt.put("5C", paramContext.getResources().getString(R.string.A_MODE01_5C));
    this.descriptionMapAlt.put("5D", paramContext.getResources().getString(R.string.A_MODE01_5D));
    this.descriptionMapAlt.put("5E", paramContext.getResources().getString(R.string.A_MODE01_5E));
    this.descriptionMapAlt.put("5F", paramContext.getResources().getString(R.string.A_MODE01_5F));

    // These keys are plain decimal strings without padding, unlike the hex keys of the description
    // maps.
    this.pid0103Map.put("1", paramContext.getResources().getString(R.string.PID0103_1));
    this.pid0103Map.put("2", paramContext.getResources().getString(R.string.PID0103_2));
    this.pid0103Map.put("4", paramContext.getResources().getString(R.string.PID0103_4));
    this.pid0103Map.put("8", paramContext.getResources().getString(R.string.PID0103_8));
    this.pid0112Map.put("1", paramContext.getResources().getString(R.string.PID0112_1));
    this.pid0112Map.put("2", paramContext.getResources().getString(R.string.PID0112_2));
    this.pid0112Map.put("4", paramContext.getResources().getString(R.string.PID0112_4));
    this.pid0112Map.put("8", paramContext.getResources().getString(R.string.PID0112_8));
    // Twenty-four entries, "0" to "23", each from its own resource string.
    this.pid0151Map.put("0", paramContext.getResources().getString(R.string.PID0151_0));
    this.pid0151Map.put("1", paramContext.getResources().getString(R.string.PID0151_1));
    this.pid0151Map.put("2", paramContext.getResources().getString(R.string.PID0151_2));
    this.pid0151Map.put("3", paramContext.getResources().getString(R.string.PID0151_3));
    this.pid0151Map.put("4", paramContext.getResources().getString(R.string.PID0151_4));
    this.pid0151Map.put("5", paramContext.getResources().getString(R.string.PID0151_5));
    this.pid0151Map.put("6", paramContext.getResources().getString(R.string.PID0151_6));
    this.pid0151Map.put("7", paramContext.getResources().getString(R.string.PID0151_7));
    this.pid0151Map.put("8", paramContext.getResources().getString(R.string.PID0151_8));
    this.pid0151Map.put("9", paramContext.getResources().getString(R.string.PID0151_9));
    this.pid0151Map.put("10", paramContext.getResources().getString(R.string.PID0151_10));
    this.pid0151Map.put("11", paramContext.getResources().getString(R.string.PID0151_11));
    this.pid0151Map.put("12", paramContext.getResources().getString(R.string.PID0151_12));
    this.pid0151Map.put("13", paramContext.getResources().getString(R.string.PID0151_13));
    this.pid0151Map.put("14", paramContext.getResources().getString(R.string.PID0151_14));
    this.pid0151Map.put("15", paramContext.getResources().getString(R.string.PID0151_15));
    this.pid0151Map.put("16", paramContext.getResources().getString(R.string.PID0151_16));
    this.pid0151Map.put("17", paramContext.getResources().getString(R.string.PID0151_17));
    this.pid0151Map.put("18", paramContext.getResources().getString(R.string.PID0151_18));
    this.pid0151Map.put("19", paramContext.getResources().getString(R.string.PID0151_19));
    this.pid0151Map.put("20", paramContext.getResources().getString(R.string.PID0151_20));
    this.pid0151Map.put("21", paramContext.getResources().getString(R.string.PID0151_21));
    this.pid0151Map.put("22", paramContext.getResources().getString(R.string.PID0151_22));
    this.pid0151Map.put("23", paramContext.getResources().getString(R.string.PID0151_23));
  }

  // Turns the supported-PID bit flags of one group into PID codes and descriptions;
  // offset is the PID offset of the group (0, 32 or 64).
  private void collectCodes(Integer[] flags, int offset)
  {
    String code;
    // Clearing happens only for offset 0, so calling parseGroup20 or parseGroup40 again without
    // parseGroup00 first appends duplicate codes to the results of the previous pass.
    if (offset == 0)
    {
      this.codeList.clear();
      this.descriptionList.clear();
      this.descriptionListAlt.clear();
      this.otherCodes.clear();
      this.specialCodes.clear();
    }
    // Only a flag equal to 1 counts. The comparison unboxes the Integer, so every slot must be
    // non-null, which the constructor's zeroing guarantees.
    for (int i = 0; i < flags.length; i++)
    {
      if (flags[i] != 1)
      {
        continue;
      }
      // The PID number is the flag index plus the group offset plus one. For example, index 11 in
      // group 00 gives 12, written in hex as "c", padded to "0c" and uppercased to "0C".
      code = Integer.toHexString(i + offset + 1);
      if (code.length() == 1) {
        code = "0" + code;
      }
      // Uppercasing makes the code match the uppercase map keys; toHexString writes lowercase
      // letters.
      code = code.toUpperCase();
      // The single flag 4F becomes four code entries, each with its own description from both
      // maps, keeping the three lists the same length.
      if (code.equalsIgnoreCase("4F"))
      {
        this.codeList.add("4F1");
        this.codeList.add("4F2");
        this.codeList.add("4F3");
        this.codeList.add("4F4");
        this.descriptionList.add(this.descriptionMap.get("4F1"));
        this.descriptionList.add(this.descriptionMap.get("4F2"));
        this.descriptionList.add(this.descriptionMap.get("4F3"));
        this.descriptionList.add(this.descriptionMap.get("4F4"));
        this.descriptionListAlt.add(this.descriptionMapAlt.get("4F1"));
        this.descriptionListAlt.add(this.descriptionMapAlt.get("4F2"));
        this.descriptionListAlt.add(this.descriptionMapAlt.get("4F3"));
        this.descriptionListAlt.add(this.descriptionMapAlt.get("4F4"));
      }
      else
      {
        // Codes in this set never reach codeList. Each is routed to specialCodes or otherCodes, or
        // dropped by the final continue.
        if ((code.equalsIgnoreCase("03")) || (code.equalsIgnoreCase("01")) || (code.equalsIgnoreCase("02")) || (code.equalsIgnoreCase("12")) || (code.equalsIgnoreCase("1C")) || (code.equalsIgnoreCase("1E")) || (code.equalsIgnoreCase("51")) || (code.equalsIgnoreCase("5F")) || (code.equalsIgnoreCase("41")) || (code.equalsIgnoreCase("4F")) || (code.equalsIgnoreCase("13")) || (code.equalsIgnoreCase("1D")) || (code.equalsIgnoreCase("20")) || (code.equalsIgnoreCase("40")) || (code.equalsIgnoreCase("60")))
        {
          // Each continue skips the shared add at the end of the loop, so a code is filed in only
          // one list.
          if (code.equalsIgnoreCase("03"))
          {
            this.specialCodes.add("03");
            continue;
          }
          if (code.equalsIgnoreCase("12"))
          {
            this.specialCodes.add("12");
            continue;
          }
          if (code.equalsIgnoreCase("51"))
          {
            this.specialCodes.add("51");
            continue;
          }

          if (code.equalsIgnoreCase("13"))
          {
              this.otherCodes.add("13");
              continue;
          }
          if (code.equalsIgnoreCase("1D"))
          {
              this.otherCodes.add("1D");
              continue;
          }

          // The remaining codes in the set (01, 02, 1C, 1E, 41, 5F and the range PIDs 20, 40 and
          // 60) are dropped completely.
          continue;
        }

        // With offsets 0, 32 and 64, codes range from 01 to 60. The only values that reach this
        // line and are missing from the maps, 20, 40, 60 and 4F, are filtered out above, so every
        // code added here gets a description from both maps.
        this.codeList.add(code);
        this.descriptionList.add(this.descriptionMap.get(code));
        this.descriptionListAlt.add(this.descriptionMapAlt.get(code));
      }
    }
  }

  // Reads four hex bytes into 32 bit flags, most significant bit first.
  public void parseGroup00(String hexBytes)
  {
    // Splitting on a single space means two spaces in a row produce an empty token. That token
    // fails to parse, becomes 0, and pushes the following bytes one position later.
    String[] tokens = hexBytes.trim().split(" ");
    // Logs how many tokens the reply split into, at error level.
    Log.e("Raw", "raw " + tokens.length);
    // Exactly four bytes are read, and any further tokens are ignored. If a token is missing or is
    // not hex, the exception is caught and that byte's eight flags are cleared.
    for (int i = 0; i < 4; i++)
    {
      int byteValue;
      try
      {
        // A reply with fewer than four tokens throws ArrayIndexOutOfBoundsException here, and that
        // is caught the same way as a bad hex digit.
        byteValue = Integer.parseInt(tokens[i], 16);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        byteValue = 0;
      }
      // Bits are peeled off from the least significant end and written from position i*8+7 down to
      // i*8, so the byte's top bit lands first. For example, "BE" (10111110) sets flags 0 and 2 to
      // 6, which collectCodes turns into PIDs 01, 03, 04, 05, 06 and 07.
      for (int j = 7; j >= 0; j--)
        try
        {
          // For byteValue 0 or 1, byteValue % 2 equals byteValue, so both branches store the
          // same bit.
          if (byteValue >= 2.0D)
            this.bits00[(i * 8 + j)] = (byteValue % 2);
          else
            this.bits00[(i * 8 + j)] = byteValue;

          // Halving after each bit moves to the next higher bit. After eight steps any bits above
          // the low eight are discarded, so "1FF" gives the same flags as "FF".
          byteValue = (int)Math.floor(byteValue / 2.0D);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
    }
    // Offset 0 makes collectCodes clear all result lists before filling them with the codes 01 to
    // 20.
    collectCodes(this.bits00, 0);
  }

  /**
   * Same four-byte unpacking as parseGroup00, without the token-count log, written into bits20. It
   * must run after parseGroup00 for the current reply set, because it appends to the lists.
   */
  public void parseGroup20(String hexBytes)
  {
    String[] tokens = hexBytes.trim().split(" ");
    for (int i = 0; i < 4; i++)
    {
      int byteValue;
      try
      {
        byteValue = Integer.parseInt(tokens[i], 16);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        byteValue = 0;
      }
      for (int j = 7; j >= 0; j--)
        try
        {
          if (byteValue >= 2.0D)
            this.bits20[(i * 8 + j)] = (byteValue % 2);
          else
            this.bits20[(i * 8 + j)] = byteValue;

          byteValue = (int)Math.floor(byteValue / 2.0D);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
    }
    
    // Offset 32 maps flag index 0 to PID 21 and index 31 to PID 40, and the lists are appended
    // rather than cleared.
    collectCodes(this.bits20, 32);
  }

  /**
   * Same unpacking for the third group, written into bits40. Call it after parseGroup00, like
   * parseGroup20, because its codes are appended.
   */
  public void parseGroup40(String hexBytes)
  {
    String[] tokens = hexBytes.trim().split(" ");
    for (int i = 0; i < 4; i++)
    {
      int byteValue;
      try
      {
        byteValue = Integer.parseInt(tokens[i], 16);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        byteValue = 0;
      }
      for (int j = 7; j >= 0; j--)
        try
        {
          if (byteValue >= 2.0D)
            this.bits40[(i * 8 + j)] = (byteValue % 2);
          else
            this.bits40[(i * 8 + j)] = byteValue;

          byteValue = (int)Math.floor(byteValue / 2.0D);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
    }
    // Offset 64 maps flag index 0 to PID 41 and index 31 to PID 60, and 60 is then dropped by
    // collectCodes.
    collectCodes(this.bits40, 64);
  }

  /**
   * Returns the first space-separated token read as hex, for example 65 for a reply starting with
   * "41". It returns 0 when the reply contains "exc" or when that token does not parse.
   */
  public int parseFirstByte(String data)
  {
    int firstByte = 0;
    // Any reply containing the substring "exc" is treated as having no data, and its first byte is
    // never parsed.
    if(!data.contains("exc")){
        String[] parts = data.trim().split(" ");
        try{
            firstByte = Integer.parseInt(parts[0], 16);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    return firstByte;
  }
  
  
  // Bytes B, C and D hold the monitor flags, least significant bit first.
  public ResultState[] parseReadinessStatus(String data)
  {
    // Slots 0 to 2 come from parts[1], using bits 0 to 2 as support flags and 4 to 6 as status.
    // Slots 3 to 10 come from bit 0 to bit 7 of parts[2] and parts[3].
    ResultState[] list = new ResultState[11];
    // A reply containing "exc" produces all NA without touching the readiness fields.
    if(data.contains("exc")){
          for(int i = 0; i < 11; i++){
                list[i] = ResultState.NA;
          }
          return list;
    }
    // Every slot starts as NA, so any early return or early break leaves the slots it never
    // reached as NA.
    for(int i = 0; i < 11; i++){
        list[i] = ResultState.NA;
  }
    String[] parts = data.trim().split(" ");
    
    try{
        // parts[0] is skipped here; parseFirstByte is the method that reads it.
        int part = Integer.parseInt(parts[1], 16);
        // Byte B is stored least significant bit first. Bits 0 to 2 mark whether a monitor is
        // supported, and bits 4 to 6 give its status. If the byte fails to parse (a NO DATA reply),
        // every monitor stays NA.
        for(int i = 0; i < 8; i++){
                try{
                if(part >= 2.0D)
                    this.readinessA[i] = (part % 2);
                  else
                    this.readinessA[i] = part;

                  part = (int)Math.floor(part / 2.0D);
                }catch(Exception e){
                    e.printStackTrace();
                }
        }
      }catch(Exception e){
                e.printStackTrace();
                // Returning here leaves all eleven slots NA and the readiness fields unchanged.
                return list;
     }
    
     
     try{
          // If parts[2] is missing or not hex, the catch below only logs it, and readinessB keeps
          // the flags from the previous call, or zeros before any call.
          int part = Integer.parseInt(parts[2], 16);
          for(int i = 0; i < 8; i++){
                  try{
                  if(part >= 2.0D)
                      this.readinessB[i] = (part % 2);
                    else
                      this.readinessB[i] = part;

                    part = (int)Math.floor(part / 2.0D);
                  }catch(Exception e){
                      e.printStackTrace();
                  }
          }
        }catch(Exception e){
                  e.printStackTrace();
       }
     
     try{
         // The same fall-through applies to parts[3]: if it fails, readinessC keeps its older
         // flags.
         int part = Integer.parseInt(parts[3], 16);
         for(int i = 0; i < 8; i++){
                 try{
                 if(part >= 2.0D)
                     this.readinessC[i] = (part % 2);
                   else
                     this.readinessC[i] = part;

                   part = (int)Math.floor(part / 2.0D);
                 }catch(Exception e){
                     e.printStackTrace();
                 }
         }
       }catch(Exception e){
                 e.printStackTrace();
      }
     
     // Example: parts[1] = "65" (01100101) gives readinessA bits 0, 2, 5 and 6 set. Slot 0 is OK
     // (supported, bit 4 clear), slot 1 is NA (bit 1 clear, so bit 5 is ignored) and slot 2 is NOK
     // (bit 6 set).
     for (int i = 0; i < 3; i++)
     {
          try
          {
            // parts[1] is known to exist here, because its parse already succeeded above.
            Log.e("b", parts[1] + " " + i + " " + this.readinessA[i] + " " + this.readinessA[(i + 4)]);
            if (this.readinessA[i].intValue() == 0)
                    list[i] = ResultState.NA;
            else if (this.readinessA[(i + 4)].intValue() == 0)
                      list[i] = ResultState.OK;
              else
                      list[i] = ResultState.NOK;
          }catch (Exception e){
            e.printStackTrace();
            break;
          }
      }
      
      // Slot i reads bit i-3 of both arrays. For example, parts[2] = "81" and parts[3] = "80" give
      // slot 3 OK (supported, status bit clear), slot 10 NOK (both bits 7 set), and the rest NA.
      for (int i = 3; i < 11; i++)
      {
            try
            {
              // When the reply has only two tokens, reading parts[2] for this log throws. The
              // catch then breaks out of the loop, so slots 3 to 10 stay NA regardless of any
              // older flags in readinessB and readinessC.
              Log.e("cd", parts[2] + " " + (i - 3) + " " + this.readinessB[(i - 3)] + " " + this.readinessC[(i - 3)]);
              if (this.readinessB[(i - 3)].intValue() == 0)
                list[i] = ResultState.NA;
              else if (this.readinessC[(i - 3)].intValue() == 0)
                list[i] = ResultState.OK;
               else
                list[i] = ResultState.NOK;
            }catch (Exception e){
                     e.printStackTrace();
                     break;
           }
        }
            
           // The array is always fully populated, since the defaults were set before any parsing.
           return list;
      }
  
  /**
   * Same decoding as parseReadinessStatus, returning ResultStatus values. It writes the same
   * readinessA, readinessB and readinessC fields, so it overwrites the flags left by the other
   * method.
   */
  public ResultStatus[] parseReadinessStatusAlt(String data)
  {
    // The slot layout is the same as in parseReadinessStatus: 0 to 2 from parts[1], 3 to 10 from
    // parts[2] and parts[3].
    ResultStatus[] list = new ResultStatus[11];
    // The "exc" check leaves the readiness fields untouched, so the other method's flags survive
    // this call.
    if(data.contains("exc")){
          for(int i = 0; i < 11; i++){
                list[i] = ResultStatus.NA;
          }
          return list;
    }
    // The NA defaults remain for any slot not reached after a parse failure or a break.
    for(int i = 0; i < 11; i++){
        list[i] = ResultStatus.NA;
  }
    String[] parts = data.trim().split(" ");
    
    try{
        // A missing or non-hex parts[1] goes to the catch below, which returns the all-NA array
        // before parts[2] or parts[3] are read.
        int part = Integer.parseInt(parts[1], 16);
        for(int i = 0; i < 8; i++){
                try{
                if(part >= 2.0D)
                    this.readinessA[i] = (part % 2);
                  else
                    this.readinessA[i] = part;

                  part = (int)Math.floor(part / 2.0D);
                }catch(Exception e){
                    e.printStackTrace();
                }
        }
      }catch(Exception e){
                e.printStackTrace();
                return list;
     }
     
     
     try{
          // As in the other method, a failure here is only logged, and readinessB keeps whatever
          // flags the last call of either method stored.
          int part = Integer.parseInt(parts[2], 16);
          for(int i = 0; i < 8; i++){
                  try{
                  if(part >= 2.0D)
                      this.readinessB[i] = (part % 2);
                    else
                      this.readinessB[i] = part;

                    part = (int)Math.floor(part / 2.0D);
                  }catch(Exception e){
                      e.printStackTrace();
                  }
          }
        }catch(Exception e){
                  e.printStackTrace();
       }
     
     try{
         // A failure here likewise leaves readinessC with flags from the previous call of either
         // method.
         int part = Integer.parseInt(parts[3], 16);
         for(int i = 0; i < 8; i++){
                 try{
                 if(part >= 2.0D)
                     this.readinessC[i] = (part % 2);
                   else
                     this.readinessC[i] = part;

                   part = (int)Math.floor(part / 2.0D);
                 }catch(Exception e){
                     e.printStackTrace();
                 }
         }
       }catch(Exception e){
                 e.printStackTrace();
      }
     
     // Support flags are bits 0 to 2 of parts[1], and status flags are the same positions plus
     // four. A clear support bit yields NA whatever the status bit holds.
     for (int i = 0; i < 3; i++)
     {
          try
          {
            Log.e("b", parts[1] + " " + i + " " + this.readinessA[i] + " " + this.readinessA[(i + 4)]);
            if (this.readinessA[i].intValue() == 0)
                    list[i] = ResultStatus.NA;
            else if (this.readinessA[(i + 4)].intValue() == 0)
                       list[i] = ResultStatus.OK;
              else
                       list[i] = ResultStatus.NOK;
          }catch (Exception e){
            e.printStackTrace();
            break;
          }
      }
      
      for (int i = 3; i < 11; i++)
      {
            try
            {
              // With a two-token reply, reading parts[2] for this log throws, and the break leaves
              // slots 3 to 10 as NA.
              Log.e("cd", parts[2] + " " + (i - 3) + " " + this.readinessB[(i - 3)] + " " + this.readinessC[(i - 3)]);
              if (this.readinessB[(i - 3)].intValue() == 0)
                list[i] = ResultStatus.NA;
               else if (this.readinessC[(i - 3)].intValue() == 0)
                list[i] = ResultStatus.OK;
             else
                list[i] = ResultStatus.NOK;
            }catch (Exception e){
                     e.printStackTrace();
                     break;
           }
        }
            
           // Returns eleven entries with the same slot order as parseReadinessStatus, so callers
           // can index either result the same way.
           return list;
      }

}
