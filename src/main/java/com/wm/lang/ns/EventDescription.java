package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.IntEnum;
import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * Structure holding the runtime properties for a publishable document. Some
 * properties pertain to the document itself and others are specific to the
 * runtime environment the document is saved in.
 */

public final class EventDescription implements ValuesCodable, IDataPortable, Cloneable {
  /**
   * Zero time to live means the document never expires; the private no-argument constructor and
   * both deserializers fall back to it.
   */
  public static final int FOREVER = 0;

  /**
   * Storage codes are stored as the names registered in storageEnum, so changing either number
   * changes how existing documents are read back.
   */
  public static final int VOLATILE = 0;

  public static final int GUARANTEED = 1;

  private static final IntEnum storageEnum = new IntEnum(0);

  private Name _brokerEventTypeName;

  private int _timeToLive;

  private int _storageType;

  private boolean _clientValidation;

  private IData _properties;

  private String _aliasName;

  /** constants for {@link #getAsData()} and {@link #setFromData(IData)} */
  public static final String KEY_ED_BROKER_EVENT_TYPE_NAME = "brokerEventTypeName";

  public static final String KEY_ED_TIME_TO_LIVE = "timeToLive";

  public static final String KEY_ED_STORAGE_TYPE = "storageType";

  public static final String KEY_ED_VALIDATE_ON_IS = "clientValidation";

  public static final String KEY_ED_PROPERTIES = "properties";

  public static final String KEY_ALIAS_NAME = "aliasName";

  static {
    // These names are the only storage strings getAsData and getValues write; an unknown code is
    // written as "volatile".
    storageEnum.addInt("volatile", VOLATILE);
    storageEnum.addInt("guaranteed", GUARANTEED);
  }

  private EventDescription() {
    _timeToLive = FOREVER;
  }

  /**
   * Constructs an EventDescription initialized with event type name, time to
   * live (in seconds), and storage type. It enables client validation by
   * default.
   */
  private EventDescription(String aliasName, Name brokerEventTypeName, int timeToLive, int storageType) {
    _brokerEventTypeName = brokerEventTypeName;
    _timeToLive = timeToLive;
    _storageType = storageType;
    _clientValidation = true;
    _aliasName = aliasName;
  }

  public static EventDescription create(Name brokerEventTypeName, int timeToLive, int storageType) {
    return create(null, brokerEventTypeName, timeToLive, storageType);
  }

  /**
   * A null event type name yields null rather than an instance, because getAsData, getValues and
   * toString all call toString on that name.
   */
  public static EventDescription create(String aliasName, Name brokerEventTypeName, int timeToLive, int storageType) {
    if (brokerEventTypeName == null) {
      return null;
    }
    return new EventDescription(aliasName, brokerEventTypeName, timeToLive, storageType);
  }

  /**
   * Returns null, with no properties set, when the event type name is null.
   */
  public static EventDescription create(Name brokerEventTypeName, int timeToLive, int storageType, IData properties) {
    EventDescription ed = create(brokerEventTypeName, timeToLive, storageType);
    if (ed == null) {
      return null;
    }
    ed.setProperties(properties);
    return ed;
  }

  /**
   * Builds through the private constructor, so any key missing from the document gets the defaults
   * applied in setFromData.
   */
  public static EventDescription create(IData data) {
    EventDescription ed = new EventDescription();
    ed.setFromData(data);
    return ed;
  }

  public static EventDescription create(Values val) {
    EventDescription ed = new EventDescription();
    ed.setValues(val);
    return ed;
  }

  /** @return Returns the fully qualified event type name */
  public Name getBrokerEventTypeName() {
    return _brokerEventTypeName;
  }

  /**
   * @return Returns the time to live in seconds. Zero indicates the event does
   *         not timeout (i.e. live forever)
   */
  public int getTimeToLive() {
    return _timeToLive;
  }

  /** @return Returns the storage type */
  public int getStorageType() {
    return _storageType;
  }

  /**
   * @return Returns an IData object containing the publishable document runtime
   *         properties.
   */
  public IData getProperties() {
    return _properties;
  }

  /**
   * @return Returns a name of Publishable Records connection alias name.
   */
  public String getConnectionAliasName() {
    return _aliasName;
  }

  /**
   * @return Returns the client validation flag. True indicates that when the
   *         event type is published, consumers validate all publish methods
   *         with this event type name.
   */
  public boolean isClientValidation() {
    return _clientValidation;
  }

  /**
   * @param timeToLive
   *          set the time to live in seconds. Zero indicates the event does not
   *          timeout (i.e. live forever)
   */
  public void setTimeToLive(int timeToLive) {
    _timeToLive = timeToLive;
  }

  /** @param storageType set storage type */
  public void setStorageType(int storageType) {
    _storageType = storageType;
  }

  /**
   * @param clientValidation
   *          set this to true if all consumers are required to validate event
   *          types for this event on receipt of the event.
   */
  public void setClientValidation(boolean clientValidation) {
    _clientValidation = clientValidation;
  }

  /** @param properties
   *          set the document runtime properties.
   * */
  public void setProperties(IData properties) {
    _properties = properties;
  }

  /** @param aliasName the broker connection alias name. */
  public void setConnectionAliasName(String aliasName) {
    _aliasName = aliasName;
  }

  /** @param typeName the broker event type name to be replaced with. */
  public void setBrokerEventTypeName(Name typeName) {
    _brokerEventTypeName = typeName;
  }

  /** Serialize the object to an IData document. */
  @Override
  public IData getAsData() {
    // Throws NullPointerException if the event type name was never set, for example after
    // setBrokerEventTypeName(null).
    Object o[][] = { { KEY_ED_BROKER_EVENT_TYPE_NAME, _brokerEventTypeName.toString() },
        { KEY_ED_TIME_TO_LIVE, Integer.toString(_timeToLive) },
        { KEY_ED_STORAGE_TYPE, storageEnum.getString(_storageType, "volatile") },
        { KEY_ED_VALIDATE_ON_IS, Boolean.toString(_clientValidation) }, { KEY_ED_PROPERTIES, _properties },
        { KEY_ALIAS_NAME, _aliasName }, };

    return (IDataFactory.create(o));
  }

  /** Deserialize the object from an IData document */
  @Override
  public void setFromData(IData data) {

    IDataCursor cursor = data.getCursor();
    // Name.create receives whatever string is stored under the key, which may be null when the key
    // is missing.
    _brokerEventTypeName = Name.create(IDataUtil.getString(cursor, KEY_ED_BROKER_EVENT_TYPE_NAME));

    try {
      // A missing or non-numeric value, such as "abc", falls back to FOREVER; parseInt throws
      // NumberFormatException for null as well.
      _timeToLive = Integer.parseInt(IDataUtil.getString(cursor, KEY_ED_TIME_TO_LIVE));
    } catch (NumberFormatException nx) {
      _timeToLive = FOREVER;
    }

    // An unrecognised or missing storage name becomes VOLATILE.
    _storageType = storageEnum.getInt(IDataUtil.getString(cursor, KEY_ED_STORAGE_TYPE), VOLATILE);
    _properties = IDataUtil.getIData(cursor, KEY_ED_PROPERTIES);

    String s = IDataUtil.getString(cursor, KEY_ED_VALIDATE_ON_IS);
    // Client validation is on unless a non-empty value other than exactly "true" is stored, so
    // "TRUE" or "false" both turn it off.
    _clientValidation = s == null || s.length() < 1 || s.equals("true");

    _aliasName = IDataUtil.getString(cursor, KEY_ALIAS_NAME);
    // The cursor is destroyed only on normal return; an exception thrown earlier leaves it open.
    cursor.destroy();
  }

  /** Deserialize the object from a Values tree */
  @Override
  public void setValues(Values values) {

    _brokerEventTypeName = Name.create(values.getString(KEY_ED_BROKER_EVENT_TYPE_NAME));

    try {
      _timeToLive = Integer.parseInt(values.getString(KEY_ED_TIME_TO_LIVE));
    } catch (NumberFormatException nx) {
      _timeToLive = FOREVER;
    }

    // Same defaulting rule as setFromData: a missing or empty value means true.
    String s = values.getString(KEY_ED_VALIDATE_ON_IS);
    _clientValidation = s == null || s.length() < 1 || s.equals("true");

    _storageType = storageEnum.getInt(values.getString(KEY_ED_STORAGE_TYPE), VOLATILE);
    _properties = (IData) values.get(KEY_ED_PROPERTIES);
    _aliasName = values.getString(KEY_ALIAS_NAME);
  }

  /** Serialize the object to a Values tree */
  @Override
  public Values getValues() {
    // Uses the same keys and encodings as getAsData, so both forms read back through either
    // deserializer.
    Object o[][] = { { KEY_ED_BROKER_EVENT_TYPE_NAME, _brokerEventTypeName.toString() },
        { KEY_ED_TIME_TO_LIVE, Integer.toString(_timeToLive) },
        { KEY_ED_STORAGE_TYPE, storageEnum.getString(_storageType, "volatile") },
        { KEY_ED_VALIDATE_ON_IS, Boolean.toString(_clientValidation) }, { KEY_ED_PROPERTIES, _properties },
        { KEY_ALIAS_NAME, _aliasName }, };

    return (new Values(o));
  }

  /** Returns the deep clone of the EventDescription object */
  @Override
  public Object clone() {
    try {
      // The shallow copy shares the event type name; only the properties are deep-copied below.
      EventDescription ed = (EventDescription) super.clone();
      if (_properties != null) {
        try {
          // If deep cloning fails, the copy keeps sharing the original properties object.
          ed.setProperties(IDataUtil.deepClone(_properties));
        } catch (Exception ex) {
        }
      }
      return ed;
    } catch (CloneNotSupportedException ce) {
      return null;
    }
  }

  /** Returns the publishable document properties represented as a String. */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(KEY_ALIAS_NAME + "=");
    sb.append(_aliasName);
    sb.append(", eventTypeName=");
    sb.append(getBrokerEventTypeName().toString());
    sb.append(", " + KEY_ED_STORAGE_TYPE + "=");
    sb.append(storageEnum.getString(_storageType, "volatile"));
    sb.append(", " + KEY_ED_VALIDATE_ON_IS + "=");
    sb.append(Boolean.toString(_clientValidation));
    sb.append(", " + KEY_ED_TIME_TO_LIVE + "=");
    sb.append(Integer.toString(_timeToLive));
    return sb.toString();
  }
}
